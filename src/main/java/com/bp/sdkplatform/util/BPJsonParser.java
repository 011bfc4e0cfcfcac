/*
 * Turns the JSON reply of a login request into login objects, with one static method per login
 * kind and no shared state. Each method reads the integer "result" and, only when it is 0, copies
 * the nested "userInfo" object field by field into a BPLoginResultInfo. The ordinary login returns
 * that info directly, while the five third-party variants wrap it in a BPLoginResult that also
 * holds the code. Every method returns null both for a non-zero result and for any parse failure,
 * so the return value alone cannot tell the two apart.
 */
package com.bp.sdkplatform.util;

import com.bp.sdkplatform.login.BPLoginResult;
import com.bp.sdkplatform.login.BPLoginResultInfo;

import org.json.JSONObject;

public class BPJsonParser {

    /*
    * 解析普通登录的信息
    */
    public static BPLoginResultInfo parseNormalLoginResuult(String response)
    {
        BPLoginResultInfo loginResultInfo = null;

        try{
            JSONObject jsonObject = new JSONObject(response);

            // Built before the result check so the success branch can fill it; a non-zero code
            // replaces it with null in the else branch below.
            loginResultInfo = new BPLoginResultInfo();
            // getInt throws when "result" is absent or cannot be read as an int, which ends in a
            // null return. Example: {"result":0,"userInfo":{...}} fills and returns the info,
            // while {"result":3} returns null.
            int result = jsonObject.getInt("result");
            if(result==0)
            {
                // userInfo is read only on success. Each getString below throws on a missing key,
                // so every one of these twelve keys must be present, even with an empty value, or
                // the whole call returns null.
                JSONObject json = jsonObject.getJSONObject("userInfo");

                String uid = json.getString("id");
                String username = json.getString("username");
                String registerType = json.getString("register_type");
                String nickName = json.getString("nickname");
                String image = json.getString("image");
                String sex = json.getString("sex");
                String birthday = json.getString("birthday");
                String token = json.getString("token");
                String email = json.getString("email");
                String phone = json.getString("phone");
                String status = json.getString("status");
                String constellation = json.getString("constellation");

                // The info carries the code too, so a caller holding only the info still sees
                // result 0.
                loginResultInfo.setResult(result);
                loginResultInfo.setUid(uid);
                loginResultInfo.setUsername(username);
                loginResultInfo.setNickname(nickName);
                loginResultInfo.setImage(image);
                loginResultInfo.setSex(sex);
                loginResultInfo.setBirthday(birthday);
                loginResultInfo.setToken(token);
                loginResultInfo.setRegisterType(registerType);
                loginResultInfo.setStatus(status);
                // Either branch stores the phone text unchanged. Only the non-empty case is
                // wrapped, so an exception from the setter there is printed and parsing goes on to
                // the remaining fields.
                if(!phone.equals(""))
                {
                    try
                    {
                        loginResultInfo.setPhone(phone);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    loginResultInfo.setPhone(phone);
                }
                loginResultInfo.setConstellation(constellation);
                loginResultInfo.setEmail(email);
            }
            else {
                loginResultInfo = null;
            }

        }catch (Exception e)
        {
            // Input that is not a JSON object, a missing key or a value of the wrong type all land
            // here, and the method returns null instead of a partly filled info.
            e.printStackTrace();
            try{
                return null;
            }catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // On success this is the filled info; after a non-zero code it is null.
        return loginResultInfo;

    }
    /*
    * 解析新浪登录的信息
    */
    public static BPLoginResult parseSinaLoginResult(String response)
    {
        // Both are created inside the try, so a failure at any step, creation included, ends in
        // the null return of the catch.
        BPLoginResult loginResult   = null;
        BPLoginResultInfo loginResultInfo    = null;
        try
        {
            loginResult = new BPLoginResult();
            loginResultInfo = new BPLoginResultInfo();
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("result");
            // The code is stored on the wrapper before the branch, but a non-zero code then
            // discards the wrapper, so callers only ever see a code of 0.
            loginResult.setResult(result);
            if(result==0)
            {
                // Unlike the ordinary login, this reads password and create_time and none of
                // nickname, image, sex, birthday, email or constellation. All eight keys read here
                // must be present or the call returns null.
                JSONObject json = jsonObject.getJSONObject("userInfo");
                String uid = json.getString("id");
                String username = json.getString("username");
                String password = json.getString("password");
                String registerType = json.getString("register_type");
                String token = json.getString("token");
                String phone = json.getString("phone");
                String status = json.getString("status");
                String create_time = json.getString("create_time");

                loginResultInfo.setResult(result);
                loginResultInfo.setUid(uid);
                loginResultInfo.setUsername(username);
                loginResultInfo.setPassword(password);
                loginResultInfo.setToken(token);
                loginResultInfo.setRegisterType(registerType);
                loginResultInfo.setStatus(status);
                // As in the ordinary login, both branches store the same phone text; only the
                // non-empty store has its exception printed instead of failing the parse.
                if(!phone.equals(""))
                {
                    try
                    {
                        loginResultInfo.setPhone(phone);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    loginResultInfo.setPhone(phone);
                }
                loginResultInfo.setCreateTime(create_time);
                // The info is attached only after every field is set, so on success both the
                // wrapper and the info carry result 0.
                loginResult.setResultInfo(loginResultInfo);

            }
            else {
                // A refusal from the server yields null, the same as a parse error in the catch
                // below.
                loginResult = null;
            }
        }
        catch (Exception e)
        {
            // Any exception from parsing or from the setters above is printed and turned into a
            // null return.
            e.printStackTrace();
            try
            {
                return null;
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
        return loginResult;
    }

    /*
    * 解析QQ登录的信息
    */
    public static BPLoginResult parseQQLoginResult(String response)
    {
        BPLoginResult loginResult   = null;
        BPLoginResultInfo loginResultInfo    = null;
        try
        {
            loginResult = new BPLoginResult();
            loginResultInfo = new BPLoginResultInfo();
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("result");
            loginResult.setResult(result);
            if(result==0)
            {
                // Same keys as the Sina reply except password, so seven keys, all required.
                JSONObject json = jsonObject.getJSONObject("userInfo");
                String uid = json.getString("id");
                String username = json.getString("username");
                String registerType = json.getString("register_type");
                String token = json.getString("token");
                String phone = json.getString("phone");
                String status = json.getString("status");
                String create_time = json.getString("create_time");

                loginResultInfo.setResult(result);
                loginResultInfo.setUid(uid);
                loginResultInfo.setUsername(username);
                loginResultInfo.setToken(token);
                loginResultInfo.setRegisterType(registerType);
                loginResultInfo.setStatus(status);
                if(!phone.equals(""))
                {
                    try
                    {
                        loginResultInfo.setPhone(phone);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    loginResultInfo.setPhone(phone);
                }
                loginResultInfo.setCreateTime(create_time);
                loginResult.setResultInfo(loginResultInfo);

            }
            else {
                loginResult = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                return null;
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
        return loginResult;
    }

    /*
    * 解析FaceBook登录的信息
    */
    public static BPLoginResult parseFBLoginResult(String response)
    {
        // Created outside the try, unlike the Sina and QQ parsers. The outcome is the same: the
        // catch still returns null and a non-zero code still drops the wrapper.
        BPLoginResult loginResult = new BPLoginResult();
        BPLoginResultInfo loginResultInfo = new BPLoginResultInfo();
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("result");
            loginResult.setResult(result);
            if(result==0)
            {
                // Same seven required keys as the QQ reply; any missing one returns null.
                JSONObject json = jsonObject.getJSONObject("userInfo");
                String uid = json.getString("id");
                String username = json.getString("username");
                String registerType = json.getString("register_type");
                String token = json.getString("token");
                String phone = json.getString("phone");
                String status = json.getString("status");
                String create_time = json.getString("create_time");

                loginResultInfo.setResult(result);
                loginResultInfo.setUid(uid);
                loginResultInfo.setUsername(username);
                loginResultInfo.setToken(token);
                loginResultInfo.setRegisterType(registerType);
                loginResultInfo.setStatus(status);
                if(!phone.equals(""))
                {
                    try
                    {
                        loginResultInfo.setPhone(phone);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    loginResultInfo.setPhone(phone);
                }
                loginResultInfo.setCreateTime(create_time);

                loginResult.setResultInfo(loginResultInfo);

            }
            else {
                // Null here also hides the non-zero code that was just stored on the wrapper.
                loginResult = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                return null;
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return loginResult;

    }
    /*
    * 解析微信登录的信息
    */
    public static BPLoginResult parseWXLoginResult(String response)
    {
        BPLoginResult loginResult = null;
        BPLoginResultInfo loginResultInfo  = null;
        try
        {
            loginResult = new BPLoginResult();
            loginResultInfo = new BPLoginResultInfo();
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("result");
            loginResult.setResult(result);

            // Only code 0 is treated as success; any other value, negative included, returns null.
            if(result==0)
            {
                JSONObject json = jsonObject.getJSONObject("userInfo");
                String uid = json.getString("id");
                String username = json.getString("username");
                String registerType = json.getString("register_type");
                String token = json.getString("token");
                String phone = json.getString("phone");
                String status = json.getString("status");
                String create_time = json.getString("create_time");
                // is_auth must be present as well; a reply without it goes to the catch and the
                // call returns null even though no other field is missing.
                String is_auth = json.getString("is_auth");

                loginResultInfo.setResult(result);
                loginResultInfo.setUid(uid);
                loginResultInfo.setUsername(username);
                loginResultInfo.setToken(token);
                loginResultInfo.setRegisterType(registerType);
                loginResultInfo.setStatus(status);
                if(!phone.equals(""))
                {
                    try
                    {
                        loginResultInfo.setPhone(phone);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    loginResultInfo.setPhone(phone);
                }
                loginResultInfo.setCreateTime(create_time);
                loginResult.setResultInfo(loginResultInfo);

            }
            else {
                loginResult = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                return null;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return loginResult;
    }
    /*
    * 解析Google登录的信息
    */
    public static BPLoginResult parseGoogleLoginResult(String response)
    {
        // Created up front like the Facebook parser; the null returns below still cover both
        // failure paths.
        BPLoginResult loginResult = new BPLoginResult();
        BPLoginResultInfo loginResultInfo = new BPLoginResultInfo();
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("result");
            loginResult.setResult(result);

            if(result==0)
            {
                JSONObject json = jsonObject.getJSONObject("userInfo");
                String uid = json.getString("id");
                String username = json.getString("username");
                String registerType = json.getString("register_type");
                String token = json.getString("token");
                String phone = json.getString("phone");
                String status = json.getString("status");
                String create_time = json.getString("create_time");
                // As in the WeChat parser, is_auth is a required key here: its absence makes the
                // whole call return null.
                String is_auth = json.getString("is_auth");

                loginResultInfo.setResult(result);
                loginResultInfo.setUid(uid);
                loginResultInfo.setUsername(username);
                loginResultInfo.setToken(token);
                loginResultInfo.setRegisterType(registerType);
                loginResultInfo.setStatus(status);
                if(!phone.equals(""))
                {
                    try
                    {
                        loginResultInfo.setPhone(phone);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    loginResultInfo.setPhone(phone);
                }
                loginResultInfo.setCreateTime(create_time);
                loginResult.setResultInfo(loginResultInfo);

            }
            else {
                // A non-zero code discards the wrapper built above.
                loginResult = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                return null;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return loginResult;
    }
}

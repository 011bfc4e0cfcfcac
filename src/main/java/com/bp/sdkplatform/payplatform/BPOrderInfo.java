/*
 * Holds one purchase order: product, quantity, the game's order number and callback address,
 * server and role, plus the store item's sku, price, payload and type. Values come in through
 * either constructor or the setters. writeToParcel flattens every field in a fixed order so the
 * order can cross Android component boundaries. CREATOR rebuilds a fresh instance by reading the
 * fields back in that same order.
 */
package com.bp.sdkplatform.payplatform;

import android.os.Parcel;
import android.os.Parcelable;

//需要序列化
public class BPOrderInfo implements Parcelable 
{
    private String productId;    //商品id
    private String productName;  //商品名称
    private int quantity;        //购买数量
    private int totalNum;        //商品数量
    private String gameOrderID;  //游戏方订单号
    private String callBackUrl;  //游戏方回调地址
    private int serverId;    	 //区服ID
    private String roleId;    	 //角色ID                                            
    /**附加数据*/
    private String attach = null;
    //商品ID
    String sku;
    //价格
    String price;
    //开发者自定义数据
    String payload;
    //商品类型，默认为 "inapp"
    String skuType;
    
    /**
     * Used by CREATOR, which fills the fields directly after construction; every String field
     * starts as null and every int as 0.
     */
    public BPOrderInfo(){
    }
    
    public BPOrderInfo(String productId, String productName, int quantity,int totalNum,
                       String gameOrderID, String callBackUrl, int serverId, 
                       String roleId,String sku,String price,String payload) {
       // Delegates to the full constructor with skuType set to "inapp". Every other value passes
       // through unchanged.
       this(productId, productName, quantity, totalNum,
                gameOrderID, callBackUrl, serverId, roleId,sku,price,payload,"inapp");
    }
    /**
     * Sets every field except attach, which stays null until setAttach is called but is still
     * written to and read from the parcel.
     */
    public BPOrderInfo(String productId, String productName, int quantity,int totalNum,
                       String gameOrderID, String callBackUrl, int serverId,
                       String roleId,String sku,String price,String payload,String skuType) {
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.totalNum = totalNum;
        this.gameOrderID = gameOrderID;
        this.callBackUrl = callBackUrl;
        this.serverId = serverId;
        this.roleId = roleId;
        this.sku = sku;
        this.price = price;
        this.payload = payload;
        this.skuType = skuType;
    }
    
    @Override
    public int describeContents() {
        // 0 tells Android that the flattened contents hold no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is a contract with createFromParcel. Each writeString or writeInt
        // must be matched by a read of the same type at the same position, or every later field is
        // read from the wrong bytes.
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeInt(this.quantity);
        dest.writeInt(this.totalNum);
        dest.writeString(this.gameOrderID);
        dest.writeString(this.callBackUrl);
        dest.writeInt(this.serverId);
        dest.writeString(this.roleId);
        // attach sits between roleId and sku; createFromParcel reads it at the same spot.
        dest.writeString(this.attach);
        dest.writeString(this.sku);
        dest.writeString(this.price);
        dest.writeString(this.payload);
        dest.writeString(this.skuType);
    }
    
    /**
     * Android looks up this static field by name to rebuild BPOrderInfo objects from a Parcel.
     */
    public static final Parcelable.Creator<BPOrderInfo> CREATOR = new Parcelable.Creator<BPOrderInfo>() 
    {
            public BPOrderInfo createFromParcel(Parcel source) {
                // The reads below assign private fields directly, which the anonymous class can do
                // because it is nested in BPOrderInfo.
                BPOrderInfo bpOrderInfo = new BPOrderInfo();
                bpOrderInfo.productId = source.readString();
                bpOrderInfo.productName = source.readString();
                bpOrderInfo.quantity = source.readInt();
                bpOrderInfo.totalNum = source.readInt();
                bpOrderInfo.gameOrderID = source.readString();
                bpOrderInfo.callBackUrl = source.readString();
                bpOrderInfo.serverId = source.readInt();
                bpOrderInfo.roleId = source.readString();
                bpOrderInfo.attach = source.readString();
                bpOrderInfo.sku = source.readString();
                bpOrderInfo.price = source.readString();
                bpOrderInfo.payload = source.readString();
                bpOrderInfo.skuType = source.readString();
                return bpOrderInfo;
            }
            public BPOrderInfo[] newArray(int size) {
                return null;
            }
       };
       
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQuantity() {
        return quantity;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTotalNum() {
        return totalNum;
    }
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getGameOrderID() {
        return gameOrderID;
    }
    public void setGameOrderID(String gameOrderID) {
        this.gameOrderID = gameOrderID;
    }
    public String getCallBackUrl() {
        return callBackUrl;
    }
    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public int getServerId() {
    	return serverId;
    }
    public void setServerId(int serverId) {
    	this.serverId = serverId;
    }
    
    public String getRoleId() {
    	return roleId;
    }
    public void setRoleId(String roleId) {
    	this.roleId = roleId;
    }

    public String getAttach() {
        return attach;
    }
    public void setAttach(String attach) {
        this.attach = attach;
    }
    
    public String getPayload() {
        return payload;
    }
    public void setPayload(String payload) {
        this.payload = payload;
    }
    
    public String getSku() {
        return sku;
    }
    public void setSku(String sku) {
        this.sku = sku;
    }
    
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    
    public String getSkuType() {
        return skuType;
    }
    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }
    
    @Override
    public String toString() {
        // Prints all thirteen fields. String values are quoted, so a null String shows as 'null'.
        return "BPOrderInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", quantity=" + quantity +
                ", totalNum=" + totalNum +
                ", gameOrderID='" + gameOrderID + '\'' +
                ", callBackUrl='" + callBackUrl + '\'' +
                ", serverId=" + serverId +
                ", roleId='" + roleId + '\'' +
                ", attach='" + attach + '\'' +
                ", payload='" + payload + '\'' +
                ", sku='" + sku + '\'' +
                ", price='" + price + '\'' +
                ", skuType='" + skuType + '\'' +
               '}';
    }
}

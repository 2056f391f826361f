/*
 * Payment order details that can be moved through a Parcel and kept in preferences. writeToParcel
 * and CREATOR handle the same ten fields in the same order. saveToStorage marshals that parcel,
 * encrypts the bytes with AesCipher under aesKey and stores them as hex under a key;
 * loadFromStorage reverses each step through unMarShall. accountId and currencyCode are not in the
 * parcel, so they are lost across parcelling and storage.
 */
package com.baidu.game.publish.base.payment.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesCipher;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.HexUtils;
import com.baidu.game.publish.base.utils.PublishPreferences;

public class PayOrderInfo implements Parcelable {

    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {

        @Override
        public PayOrderInfo createFromParcel(Parcel source) {
            // Reads must follow the order of writeToParcel exactly; changing one side without the
            // other shifts every later field.
            PayOrderInfo info = new PayOrderInfo();
            info.setCooperatorOrderSerial(source.readString());
            info.setProductName(source.readString());
            info.setProductId(source.readString());
            info.setRatio(source.readInt());
            info.setTotalPriceCent(source.readLong());
            info.setExtInfo(source.readString());
            info.setCpUid(source.readString());
            info.isPurchaseBaiduGoods = source.readString();
            // canPay travels as an int: true is written as 1, false as 0, and any nonzero value
            // reads back as true.
            info.setCanPay(source.readInt() != 0);
            info.setPurchaseToken(source.readString());
            return info;
        }

        @Override
        public PayOrderInfo[] newArray(int size) {

            return new PayOrderInfo[size];
        }
    };
    static String aesKey = "AES_KEY_16_CHARS";
    public String productId;
    public String purchaseToken;
    public String currencyCode;
    public String isPurchaseBaiduGoods;
    private String cpUid;
    private String cooperatorOrderSerial;
    private String productName;
    private int ratio;
    private long totalPriceCent;
    private String extInfo;
    private boolean canPay = true;
    private String accountId;

    public PayOrderInfo() {
    }

    /**
     * A null or empty key returns false without touching preferences; otherwise the result is
     * whatever clearValue reports.
     */
    public static boolean clearFromStorage(Context c, String key) {
        if (!TextUtils.isEmpty(key)) {
            return PublishPreferences.getInstance(c).clearValue(key);
        }
        return false;
    }

    /**
     * Returns null when the stored string is null or empty, or when decoding throws, so callers
     * must check for null.
     */
    public static PayOrderInfo loadFromStorage(Context c, String key) {
        return unMarShall(PublishPreferences.getInstance(c).getString(key), CREATOR);
    }

    /**
     * Turns a Parcelable into storable text by parcelling it, encrypting the bytes with AES, then
     * hex-encoding them. Any exception is printed and null is returned.
     */
    private String object2String(android.os.Parcelable o) {
        String hex = null;
        try {

            android.os.Parcel p = android.os.Parcel.obtain();
            o.writeToParcel(p, 0);

            // The byte array is taken before recycle, so returning the parcel to the pool does not
            // touch the data about to be encrypted.
            byte[] data = p.marshall();

            p.recycle();

            byte[] dd = AesCipher.encrypt(aesKey, data);
            hex = HexUtils.toHex(dd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }

    /**
     * Rebuilds a Parcel from raw bytes and rewinds it to position 0, so that createFromParcel
     * reads from the first field.
     */
    public static android.os.Parcel unMarShall(byte[] data) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Reverses object2String: hex to bytes, AES decryption, then the creator rebuilds the object.
     * Empty input yields null, and any exception, such as malformed hex, is printed and also
     * yields null.
     */
    public static <T> T unMarShall(String s, Creator<T> creator) {
        if (TextUtils.isEmpty(s))
            return null;
        try {
            byte[] data = AesCipher.decrypt(aesKey, HexUtils.fromHex(s));
            return creator.createFromParcel(unMarShall(data));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public String getCpUid() {
        return cpUid;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getRatio() {
        return ratio;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public boolean isCanPay() {
        return canPay;
    }

    /**
     * A serial is valid when it has 1 to 128 characters and each one is a letter, digit, hyphen or
     * underscore; for example "order_42-a" passes, while "order 42" fails on the space.
     * Character.isLetterOrDigit also accepts non-ASCII letters and digits.
     */
    public boolean isCooperatorOrderSerialValid() {
        if (TextUtils.isEmpty(cooperatorOrderSerial)) {
            return false;
        }

        if (cooperatorOrderSerial.length() > 128) {
            return false;
        }

        for (int i = 0; i < cooperatorOrderSerial.length(); i++) {
            char c = cooperatorOrderSerial.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '-' || c == '_') {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * If object2String throws inside, it returns null, and that null is what is passed to
     * putString under the key.
     */
    public void saveToStorage(Context c, String key) {
        String str = object2String(this);
        PublishPreferences.getInstance(c).putString(key, str);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    /**
     * Trimming stores " A-1 " as "A-1", so outer spaces never fail the validity check; null stays
     * null.
     */
    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
        if (this.cooperatorOrderSerial != null) {
            this.cooperatorOrderSerial = this.cooperatorOrderSerial.trim();
        }
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeInt(ratio);
        dest.writeLong(totalPriceCent);
        dest.writeString(extInfo);
        dest.writeString(cpUid);
        dest.writeString(isPurchaseBaiduGoods);
        dest.writeInt(canPay ? 1 : 0);
        dest.writeString(purchaseToken);
    }
}

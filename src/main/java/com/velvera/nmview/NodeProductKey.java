/*
 * Holds one node's product-key entry: MAC and IP address, optional IPMI user id and password, the
 * key text as read, its decoded bytes and a base64 flag. The constructor sets every field and
 * setters replace them one at a time, without validation.
 */
package com.velvera.nmview;

public class NodeProductKey {

    /**
     * MAC address
     */
    private String mac = null;

    /**
     * IP address
     */
    private String ip = null;

    /**
     * Target node IPMI user id
     */
    private String id = null;

    /**
     * Target node IPMI password
     */
    private String pw = null;

    /**
     * Original node product key
     */
    private String nPKey = null;

    /**
     * Node product key (bytes)
     */
    private byte[] key = null;

    /**
     * Is base64 format or not
     */
    private boolean base64 = false;

    /**
     * For three-field lines aId and aPw are null, and aKey is null whenever the key text did not
     * decode to 256 bytes.
     */
    public NodeProductKey(String aMac, String aIp, String aId, String aPw, 
            String oKey, byte[] aKey, boolean base64 ) {
        this.mac = aMac;
        this.ip = aIp;
        this.id = aId;
        this.pw = aPw;
        this.nPKey = oKey;
        this.key = aKey;
        this.base64 = base64;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Returns the stored array itself, so changes by the caller show up in this object.
     */
    public byte[] getKey() {
        return key;
    }

    public String getMac() {
        return mac;
    }
    
    public String getNPKey() {
        return nPKey;
    }
    
    public String getPw() {
        return pw;
    }

    public boolean isBase64() {
        return base64;
    }

    public void setBase64(boolean base64) {
        this.base64 = base64;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
    
    public void setNPKey(String nKey) {
        this.nPKey = nKey;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

}

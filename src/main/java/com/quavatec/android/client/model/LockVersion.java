/*
 * Holds five lock protocol values: type, version, scene, group and organisation. The constructor
 * sets them and the final getters read them. toString renders them in that fixed order as one
 * comma-separated line.
 */
package com.quavatec.android.client.model;

public final class LockVersion {
    private byte protocol_type ;
    private byte protocol_version;
    private byte scene;
    /**
     * Java shorts are signed, so stored ids range from -32768 to 32767.
     */
    private short group_id;
    private short org_id;

    /**
     * Stores the arguments as given, with no range or consistency checks.
     */
    public LockVersion(byte protocol_type,byte  protocol_version,byte scene,
                       short  group_id,short org_id){
        this.protocol_type=protocol_type;
        this.protocol_version=protocol_version;
        this.scene=scene;
        this.group_id=group_id;
        this.org_id=org_id;
    }

    public final byte getProtocol_type() {
        return this.protocol_type;
    }

    private void setProtocol_type(byte protocol_type) {
        this.protocol_type = protocol_type;
    }

    public final byte getProtocol_version() {
        return this.protocol_version;
    }

    private void setProtocol_version(byte protocol_version) {
        this.protocol_version = protocol_version;
    }
    public final byte getScene() {
        return this.scene;
    }

    private void setScene(byte scene) {
        this.scene = scene;
    }

    public final short getGroup_id() {
        return this.group_id;
    }

    private void setGroup_id(short group_id) {
        this.group_id = group_id;
    }

    public final short getOrg_id() {
        return this.org_id;
    }

    private void setOrg_id(short org_id) {
        this.org_id = org_id;
    }

    /**
     * Appending a byte or short prints it as a signed decimal. For example, type 5, version 3,
     * scene 2, group 1 and org 7 gives "5,3,2,1,7". A byte holding 0xFF appears as -1.
     */
    public final String toString(){
        StringBuilder ver=new StringBuilder();
        ver.append(this.protocol_type).append(",").
                append(this.protocol_version).append(",")
                .append(this.scene).append(",")
                .append(this.group_id).append(",")
                .append(this.org_id);
        return ver.toString();
    }

}

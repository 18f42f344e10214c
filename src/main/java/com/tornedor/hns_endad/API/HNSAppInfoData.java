/*
 * Immutable holder for the app-info reply (status msg, sc_seq, start and end texts), built by
 * SendAppInfoTask and delivered as the Handler message object; after a parse failure the last
 * three are empty strings.
 */
package com.tornedor.hns_endad.API;

public class HNSAppInfoData {

    private String msg;
    private String sc_seq;
    private String start_msg;
    private String end_msg;

    public HNSAppInfoData(String msg, String sc_seq, String start_msg, String end_msg){
        this.msg = msg; this.sc_seq = sc_seq; this.start_msg = start_msg; this.end_msg = end_msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getSc_seq() {
        return sc_seq;
    }

    public String getStart_msg() {
        return start_msg;
    }

    public String getEnd_msg() {
        return end_msg;
    }

}

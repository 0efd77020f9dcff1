/*
 * Immutable holder of five strings (userName, login_pw, enable_pw, protocol and port), all set
 * once by the constructor and read through getters; with no setters, the values never change after
 * construction.
 */
package com.lanravo.vlink;

public class CMTSData {
    
    private String userName;
    
    private String login_pw;
    
    private String enable_pw;
    
    private String protocol;
    
    private String port;
    
    public CMTSData(String userName, String login_pw, String enable_pw,
            String protocol, String port) {
        this.userName = userName;
        this.login_pw = login_pw;
        this.enable_pw = enable_pw;
        this.protocol = protocol;
        this.port = port;
    }
    
    public String getUserName() {
        return userName;
    }

    public String getLogin_pw() {
        return login_pw;
    }

    public String getEnable_pw() {
        return enable_pw;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPort() {
        return port;
    }
    
}

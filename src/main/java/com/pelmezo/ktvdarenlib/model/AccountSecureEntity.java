/*
 * Carries an account's security state: int flags named isbindemail, isbindmobile, isbindqq,
 * isbindweibo, isbindwechat, issyspsw and ishasmibao, plus the bound email, the syspsw string and
 * the mibao question text. It has no logic beyond accessors and a toString that prints every
 * field.
 */
package com.pelmezo.ktvdarenlib.model;

public class AccountSecureEntity implements IUnconfusable
{
    /**
     * The flags are plain ints, so no range is enforced and each value is kept exactly as set.
     */
    private int isbindemail;
    private String bindemail;
    private int isbindmobile;
    private int isbindqq;
    private int isbindweibo;
    private int isbindwechat;

    /**
     * issyspsw and syspsw are set independently, and neither setter updates the other; the same
     * holds for ishasmibao with mibaoquestion and for isbindemail with bindemail.
     */
    private int issyspsw;
    private String syspsw;

    private int ishasmibao;
    private String mibaoquestion;

    public int getIsbindemail() {
        return isbindemail;
    }

    public String getBindemail() {
        return bindemail;
    }

    public void setBindemail(String bindemail) {
        this.bindemail = bindemail;
    }

    public void setIsbindemail(int isbindemail) {
        this.isbindemail = isbindemail;
    }

    public int getIsbindmobile() {
        return isbindmobile;
    }

    public void setIsbindmobile(int isbindmobile) {
        this.isbindmobile = isbindmobile;
    }

    public int getIsbindqq() {
        return isbindqq;
    }

    public void setIsbindqq(int isbindqq) {
        this.isbindqq = isbindqq;
    }

    public int getIsbindweibo() {
        return isbindweibo;
    }

    public void setIsbindweibo(int isbindweibo) {
        this.isbindweibo = isbindweibo;
    }

    public int getIsbindwechat() {
        return isbindwechat;
    }

    public void setIsbindwechat(int isbindwechat) {
        this.isbindwechat = isbindwechat;
    }

    public int getIssyspsw() {
        return issyspsw;
    }

    public void setIssyspsw(int issyspsw) {
        this.issyspsw = issyspsw;
    }

    public String getSyspsw() {
        return syspsw;
    }

    public void setSyspsw(String syspsw) {
        this.syspsw = syspsw;
    }

    public int getIshasmibao() {
        return ishasmibao;
    }

    public void setIshasmibao(int ishasmibao) {
        this.ishasmibao = ishasmibao;
    }

    public String getMibaoquestion() {
        return mibaoquestion;
    }

    public void setMibaoquestion(String mibaoquestion) {
        this.mibaoquestion = mibaoquestion;
    }

    @Override
    public String toString() {
        return "AccountSecureEntity{" +
                "isbindemail=" + isbindemail +
                ", bindemail='" + bindemail + '\'' +
                ", isbindmobile=" + isbindmobile +
                ", isbindqq=" + isbindqq +
                ", isbindweibo=" + isbindweibo +
                ", isbindwechat=" + isbindwechat +
                ", issyspsw=" + issyspsw +
                ", syspwd='" + syspsw + '\'' +
                ", ishasmibao=" + ishasmibao +
                ", mibaoquestion='" + mibaoquestion + '\'' +
                '}';
    }
}

/*
 * Serializable value object that carries one work task's data: two Long identifiers, several text
 * fields, two status strings and one int. Each setter stores its argument unchanged and each
 * getter returns it. Nothing is validated or converted, and no field depends on another.
 */
package com.briroro.waiqintong.vo;

import java.io.Serializable;

public class WorkTaskVO implements Serializable{
    /**
     * Version number that Java serialization checks, so copies written with this value can be read
     * back while it stays unchanged.
     */
    private static final long serialVersionUID = -8715320489693038374L;
    /**
     * Time values such as this one, createtime and odate are plain strings, so their format is
     * whatever the caller supplies and nothing parses or orders them.
     */
    private String claimtime;
    private String createuser;
    /**
     * The two status fields are independent strings, and no set of allowed values is enforced.
     */
    private String i_status;
    private String o_status;
    /**
     * id and taskId are separate, nullable Long fields, and nothing here ties one to the other.
     */
    private Long id;
    private Long taskId;
    private String title;
    private String content;
    private String createtime;
    private String dleve;
    private String odate;
    /**
     * This is a primitive int, so it reads 0 rather than null before setOplan is called, and it
     * can never hold null.
     */
    private int oplan;
    private String remark;
    
    public String getClaimtime() {
        return claimtime;
    }
    public void setClaimtime(String claimtime) {
        this.claimtime = claimtime;
    }
    public String getCreateuser() {
        return createuser;
    }
    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getTaskId() {
        return taskId;
    }
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
    public String getI_status() {
        return i_status;
    }
    public void setI_status(String i_status) {
        this.i_status = i_status;
    }
    public String getO_status() {
        return o_status;
    }
    public void setO_status(String o_status) {
        this.o_status = o_status;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getCreatetime() {
        return createtime;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    public String getDleve() {
        return dleve;
    }
    public void setDleve(String dleve) {
        this.dleve = dleve;
    }
    public String getOdate() {
        return odate;
    }
    public void setOdate(String odate) {
        this.odate = odate;
    }
    public int getOplan() {
        return oplan;
    }
    public void setOplan(int oplan) {
        this.oplan = oplan;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
}

/*
 * Mutable record for one order's log entry: user and game ids, product, pay channel and that
 * channel's reply, action id, order transaction id and data, and timing fields. It also tracks
 * whether the order was posted to the developer and what the developer returned. Getters and
 * setters copy values as given, with no checks.
 */
package com.fendedex.model;

import java.sql.Timestamp;

public class OrderLog {
    private int unid; //用户id
    private String app_id; //游戏id
    private boolean post_status; //是否投递给开发者
    private String post_rep; //投递开发者的返回值,放json字符串
    private String product_id; //商品编号
    /**
     * A plain int; nothing in this class limits its range.
     */
    private int pay_channel;
    private String pay_ret; //支付渠道的返回值
    private int action_id; //玩家行为标识
    private Timestamp created_date; //创建时间
    private Timestamp post_time; //记录投递开发者的时间
    /**
     * Free-form strings; their format is not checked here.
     */
    private String order_txid;
    private String tx_data;
    
    public String getOrder_txid() {
		return order_txid;
	}
	public void setOrder_txid(String order_txid) {
		this.order_txid = order_txid;
	}
	public String getTx_data() {
		return tx_data;
	}
	public void setTx_data(String tx_data) {
		this.tx_data = tx_data;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public int getUnid() {
		return unid;
	}
	public void setUnid(int unid) {
		this.unid = unid;
	}
	public boolean isPost_status() {
		return post_status;
	}
	public void setPost_status(boolean post_status) {
		this.post_status = post_status;
	}
	public String getPost_rep() {
		return post_rep;
	}
	public void setPost_rep(String post_rep) {
		this.post_rep = post_rep;
	}
	public int getAction_id() {
		return action_id;
	}
	public void setAction_id(int action_id) {
		this.action_id = action_id;
	}
	public Timestamp getCreated_date() {
		return created_date;
	}
	public void setCreated_date(Timestamp created_date) {
		this.created_date = created_date;
	}
	/**
	 * The setter comes before its field, which Java allows; the field is declared just below.
	 */
	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
	/**
	 * Kept as a string, unlike the Timestamp fields, so its time format is set by whoever fills
	 * it.
	 */
	private String date_time;          //SDK记录客户端行为时间
    
    public Timestamp getPost_time() {
		return post_time;
	}
	public void setPost_time(Timestamp post_time) {
		this.post_time = post_time;
	}
	public String getDate_time() {
		return date_time;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getPay_ret() {
		return pay_ret;
	}
	public void setPay_ret(String pay_ret) {
		this.pay_ret = pay_ret;
	}
	public int getPay_channel() {
		return pay_channel;
	}
	public void setPay_channel(int pay_channel) {
		this.pay_channel = pay_channel;
	}
	
}

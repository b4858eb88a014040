/*
 * Response envelope whose Data array carries FenceModel entries alongside StatusCode and Info
 * strings.
 */
package com.lanrivia.track.model;

public class ResponseFenceModel {
    public String StatusCode;// 返回状态代码
    public String Info;// 返回状态说明
    public FenceModel[] Data;// 返回数据集合
}

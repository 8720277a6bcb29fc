/*
 * Wraps a response: a result code string, a description text and a payload of caller-chosen type
 * T. isVail is the success test and is true only when the code is exactly "00000000". Msg is a
 * nested holder for one message string.
 */
package com.mellatro.student.common.model;

import java.io.Serializable;

/**
 * firco比对返回实体
 */
public class Firco<T> implements Serializable {

  private static final long serialVersionUID = -162910347386196837L;
  //返回数据
  private T result_rows;
  //返回码 "00000000"代表成功
  private String result;
  //描述信息返回
  private String res_info;

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public T getResult_rows() {
    return result_rows;
  }

  public void setResult_rows(T result_rows) {
    this.result_rows = result_rows;
  }

  public String getRes_info() {
    return res_info;
  }

  public void setRes_info(String res_info) {
    this.res_info = res_info;
  }

  /**
   * The constant comes first, so a null result yields false instead of throwing.
   */
  public boolean isVail(){
    return "00000000".equals(result);
  }

  public class Msg implements Serializable{
    private static final long serialVersionUID = 4781581113592984112L;
    private String msg;

    public String getMsg() {
      return msg;
    }

    public void setMsg(String msg) {
      this.msg = msg;
    }
  }
}

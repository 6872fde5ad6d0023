package com.welbevan.comm.message;

/**
 * Message IDs; the comments give field layouts as name:byte count in send order.
 */
public class PdaMessageType {
   /**
    * 登录(1)
    * ID=1   
    * username:12 filler:20 password:12  带remember
    */
   public static final int LOGIN = 1;
   
   /**
    * 在服务器退出(2)
    * ID=2   
    * username:12
    */
   public static final int EXIT = 2;
   
   /**服务定时发送给PDA的心跳包(3)
    * ID = 3
    * 
    */
   public static final int THROB = 3;

   /**
    * 消息日志
    * ID = 10
    */
   public static final int LOG = 10;
   
   /**PDA回复服务器(30)
    * ID = 30
    * hashcode:4  serial:2
    * filler:34  content:12
    */
   public static final int RESPONSE = 30;
   
   /**PDA上传上行短信日志(200)
    * ID=200  username: 12 filler: 20 phone: 11
    * startTime: 4  endTime: 4
    * filler: 100  startSerial:2
    * content:260
    * 
    */
   public static final int REPORT_INBOX_SMS = 200;
   
   /**
    *  PDA上传已经发送短信的日志(201)
    * ID=201  username: 12 filler: 20 phone: 11
    * startTime: 4  endTime: 4
    * filler: 100  startSerial:2
    * content:260
    */
   public static final int REPORT_SEND_SMS = 201;
   
   /**
    * PDA上传警情信息消息(100)
    * ID=100   username: 12 filler: 20 phone: 11
    * time: 4  filler: 24  content: 260
    */
   public static final int ALARM_MESSAGE = 100;
   
   /**PDA查询安全认证用户(300)
    * ID=300   num: 4
    */
   public static final int QUERY_SAFE=300;
   
   /**
    * PDA发送给服务器码号信息(非本用户)的查询申请(301)
    * + ID=301
    * + callerNumber:24  binding2nd: 2
    */
   public static final int QUERY_SUPER_USER = 301;
   
   /**
    * PDA发送给服务器码号信息(非本用户)的查询申请(302)
    * + ID=302
    * + callerNumber:24  binding2nd: 2
    */
   public static final int QUERY_NOMARL_USER = 302;
   
   /**
    * PDA发送给服务器码号信息(非本用户)的设置申请(303)
    * + ID=303   num: 4  callerNumber:24
    * + binding2nd: 2
    */
   public static final int SET_NOMARL_USER=303;
   
   /**
    * PDA发送给服务器码号信息(本用户)的设置申请(304)
    * + ID=304   num: 4  callerNumber:24
    * + binding2nd: 2
    */
   public static final int DELETE_NOMARL_USER = 304;
   
   /**
    * PDA发送给服务器码号信息(本用户)的设置申请(305)
    * + ID=305   num: 4  callerNumber:24
    */
   public static final int SET_SUPER_USER = 305;
   
   /**
    * PDA发送给服务器码号信息(本用户)的删除申请(306)
    + ID=306   num: 4
    */
   public static final int DEL_SUPER_USER = 306;
   
   /**PDA发送短信历史命令(307)
    * ID=307
    */
   public static final int DEL_HISTORY = 307;
   
   /**
    * PDA设置日期时间(308)
    * + ID=308  time:8
    */
   public static final int SET_TIME = 308;
}

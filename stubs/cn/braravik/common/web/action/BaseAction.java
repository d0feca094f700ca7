package cn.braravik.common.web.action;

/**
 * 描述：替身，代替项目外的公共Action基类，ImageAction不调用其成员
 **/
public class BaseAction {
}

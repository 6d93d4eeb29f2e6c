package app.ble;

import java.io.IOException;

/**
 * 蓝牙实例对外回调
 */
public interface DataCallback {


    /**
     * 蓝牙对外回调
     *
     * @param type    回调消息类型
     * @param message 回调消息内容
     */
    void notify(int type, Object message) throws IOException;

}

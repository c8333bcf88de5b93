package cn.org.bjca.signet.invoke;

/** The JS bridge the module's pages call as window.signet.transmit(customMsg, type, extra). */
public interface IWebView {
    void transmit(String customMsg, String type, String extra);
}

/*
 * Runs handwriting recognition off the UI thread. It stores the result string on the api and then
 * posts message 1 or 3 to the api's message handler, so all view updates happen back on that
 * handler.
 */
package cn.org.bjca.anysign.core;

final class OcrRecognitionThread extends Thread {
    private String text;
    private InputMessageHandler handler;
    private StringBuilder strings;

    public OcrRecognitionThread(InputMessageHandler handler, StringBuilder strings, String text) {
        this.handler = handler;
        this.strings = strings;
        this.text = text;
    }

    @Override
    public final void run() {
        // The result is stored before it is compared, so other code reading ocrResultOf sees the
        // same value that chose the message.
        BJCAAnySignAbsSingleInputApi.setOcrResult(handler.api, BJCAAnySignOCRObj.getSingleton().recognition(strings, text));

        if (BJCAAnySignAbsSingleInputApi.ocrResultOf(handler.api).equals("0")) {
            handler.api.messageHandler.sendEmptyMessage(1); // "0" 表示识别成功
        } else {
            handler.api.messageHandler.sendEmptyMessage(3);
        }
    }
}

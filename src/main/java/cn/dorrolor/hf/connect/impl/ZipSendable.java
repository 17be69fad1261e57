/*
 * A FileSendable built from a file or a stream and sent on "/dida/foxclock/watchface/zip"; all
 * other behaviour comes from FileSendable.
 */
package cn.dorrolor.hf.connect.impl;

import com.google.android.gms.wearable.Asset;

import java.io.File;
import java.io.InputStream;

public class ZipSendable extends FileSendable {

    private Asset asset;
    private InputStream in;

    public ZipSendable(File file) {
        super(file);
    }
    public ZipSendable(InputStream in) {
        super(in);
    }

    @Override
    public String getPath() {
        return "/dida/foxclock/watchface/zip";
    }
}

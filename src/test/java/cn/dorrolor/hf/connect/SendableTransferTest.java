package cn.dorrolor.hf.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.dorrolor.hf.connect.impl.JsonSendable;
import cn.dorrolor.hf.connect.impl.ZipSendable;
import cn.dorrolor.hf.connect.modals.SyncMessage;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A face package and a JSON object sent as data items by the phone reach the watch's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendableTransferTest {

    @Test
    public void zipAndJsonSendablesReachTheOtherSide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<DataMap> received = new ArrayList<DataMap>();
        GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.connect();
        Wearable.DataApi.addListener(watch, new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer dataEvents) {
                for (DataEvent event : dataEvents) {
                    assertEquals(DataEvent.TYPE_CHANGED, event.getType());
                    received.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                }
            }
        });
        GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        phone.connect();

        File file = new File(app.getFilesDir(), "42.zip");
        byte[] zip = {'P', 'K', 3, 4, 9, 8, 7};
        FileOutputStream out = new FileOutputStream(file);
        out.write(zip);
        out.close();
        // as FragmentIndex fills it before WearableUtils.sendAsset puts it
        ZipSendable sendable = new ZipSendable(file);
        sendable.addData("watchface_id", "42");
        sendable.addData("watchface_package", sendable.getAsset());
        sendable.addData("watchface_use_immediately", true);
        sendable.addData("watchface_package_name", "42.dida");
        sendable.addData("current_watch_face_format", "DIDA");
        Wearable.DataApi.putDataItem(phone, sendable.asPutDataRequest());
        // as WearableUtils.sendSerializable sends it
        JsonSendable json = new JsonSendable("cn.dorrolor.hf.dto.Test", new SyncMessage("/p", "hello"));
        json.addData("/dida/data/json/content", json.getAsset());
        PutDataRequest jsonRequest = json.asPutDataRequest();
        Wearable.DataApi.putDataItem(phone, jsonRequest);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        DataMap face = received.get(0);
        assertEquals("42", face.getString("watchface_id"));
        assertTrue(face.getBoolean("watchface_use_immediately"));
        assertTrue(face.getLong("time") > 0);
        byte[] got = new byte[zip.length];
        assertEquals(zip.length, BaseSendable.getInputStream(face.getAsset("watchface_package"), watch).read(got));
        assertArrayEquals(zip, got);
        DataMap data = received.get(1);
        assertEquals("cn.dorrolor.hf.dto.Test", data.getString("/dida/data/json/tag"));
        assertEquals(json.getJson(), JsonSendable.parseFromAsset(data.getAsset("/dida/data/json/content"), watch));
    }
}

/*
 * Reads incoming SMS PDUs and checks each message body against two fixed text patterns. When one
 * matches, it starts UberService with a numeric step. A match on the accept pattern sends step 12.
 * A match on the arriving pattern sends step 13, together with the driver name and plate taken
 * from its capture groups. Both requests set "key_is_ignore_error_result" to true.
 */
package cn.dorrolor.hf.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.hf.service.UberService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.receiver.RoboBroadcastReceiver;

public class UberSmsReceiver extends RoboBroadcastReceiver {

    /**
     * Needs the fixed prefix followed by at least one more character, and matches anywhere in the
     * body because find() is used.
     */
    private final String UBER_PATTERN_ACCEPT = "【UBER优步】您的 Uber 司机正在途中！.+";
    /**
     * Three capture groups: group 1 is the name before the arrival text, group 2 is the vehicle
     * and group 3 is the text inside the full-width parentheses.
     */
    private final String UBER_PATTERN_ARRIVING = "【UBER优步】(.+) 已经到达，车辆为 (.+)（(.+)）。";


    @Override
    protected void handleReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // "pdus" holds one raw byte array per message part, and each part is parsed on its
            // own.
            Object[] objs = (Object[]) intent.getExtras().get("pdus");
            if (!CollectionUtils.isEmpty(objs)) {
                for (Object obj : objs) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) obj);
                    if (message != null) {
                        String msg = message.getDisplayMessageBody();

                        Pattern pattern = Pattern.compile(UBER_PATTERN_ACCEPT);
                        Matcher matcher = pattern.matcher(msg);
                        // The accept check comes first. A body that matches both patterns is sent
                        // only as step 12.
                        if (matcher.find()) {
                            Intent i = new Intent(context, UberService.class);
                            i.putExtra("key_uber_step", 12);
                            i.putExtra("key_is_ignore_error_result", true);
                            context.startService(i);
                        } else {
                            Pattern pp = Pattern.compile(UBER_PATTERN_ARRIVING);
                            Matcher mm = pp.matcher(msg);
                            if (mm.find()) {
                                String driverName = mm.group(1);
                                // Group 2, the vehicle text, is captured but not forwarded. Only
                                // groups 1 and 3 go into the intent.
                                String plate = mm.group(3);

                                Intent i = new Intent(context, UberService.class);
                                i.putExtra("driverName", driverName);
                                i.putExtra("plate", plate);
                                i.putExtra("key_uber_step", 13);
                                i.putExtra("key_is_ignore_error_result", true);
                                context.startService(i);
                            }
                        }
                    }
                }
            }
        }
    }
}

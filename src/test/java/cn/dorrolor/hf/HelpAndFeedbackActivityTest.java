/*
 * Robolectric tests of HelpAndFeedbackActivity. The first drives the feedback box: the send button
 * follows whether the input is empty, and a send with no stored contact opens a dialog. An invalid
 * contact only shows a toast, while a valid one stores the line in the agent's default
 * conversation and shows it as the list's last row. After that, sends go out without a dialog. The
 * second checks that the usual-questions list has one row per answer resource and ends with the
 * last answer.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Help and feedback: a feedback line is sent once a contact is given; the usual questions are listed. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackActivityTest {

    /**
     * RecyclerView creates no rows until it is measured and laid out, so this forces a layout in a
     * 480x2000 box before taking the last attached child. The wanted row must fit in that box.
     */
    private static TextView lastRowText(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(id);
    }

    @Test
    public void feedbackLineIsSentAfterAValidContact() {
        // setup() takes the activity through create, start and resume, so its views exist.
        HelpAndFeedbackActivity activity = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.feedback_input);
        ImageButton send = (ImageButton) activity.findViewById(R.id.feedback_send);

        // an empty line can't be sent
        assertFalse(send.isEnabled());
        input.setText("The weather face shows yesterday");
        assertTrue(send.isEnabled());
        input.setText("");
        assertFalse(send.isEnabled());

        input.setText("The weather face shows yesterday");
        // The contact dialog opens on this click because no contact is stored yet.
        send.performClick();
        // no contact yet: asked for one; a contact that is neither phone nor email sends nothing
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("call me");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.fail_to_find_contactinfo_to_send_feedback), ShadowToast.getTextOfLatestToast());
        // Checked through a new FeedbackAgent, not through the activity's views.
        assertTrue(new FeedbackAgent(activity).getDefaultConversation().getReplyList().isEmpty());

        send.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("someone@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", input.getText().toString());
        List<Reply> kept = new FeedbackAgent(activity).getDefaultConversation().getReplyList();
        assertEquals(1, kept.size());
        assertEquals("The weather face shows yesterday", kept.get(0).getContent());
        RecyclerView conversation = (RecyclerView) activity.findViewById(R.id.conversations);
        assertEquals("The weather face shows yesterday", lastRowText(conversation, R.id.words).getText().toString());

        // with the contact kept, the next line goes out at once
        input.setText("Thanks");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new FeedbackAgent(activity).getDefaultConversation().getReplyList().size());
        assertEquals("Thanks", lastRowText(conversation, R.id.words).getText().toString());
        // The valid contact is kept as the user's plain contact, which is why this send opened no
        // dialog.
        assertEquals("someone@example.com", new FeedbackAgent(activity).getUserInfo().getContact().get("plain"));
    }

    @Test
    public void usualQuestionsShowWithTheirAnswers() {
        HelpAndFeedbackActivity activity = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        RecyclerView questions = (RecyclerView) activity.findViewById(R.id.usual_questions);
        String[] answers = activity.getResources().getStringArray(R.array.usual_question_answers);
        assertEquals(answers.length, questions.getAdapter().getItemCount());
        assertEquals(answers[answers.length - 1], lastRowText(questions, R.id.content).getText().toString());
    }

    /** The contact field of the dialog (widget_edittext). */
    private static EditText findEditText(View v) {
        // Depth-first search of the view tree. Returns the first EditText found, or null when
        // there is none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}

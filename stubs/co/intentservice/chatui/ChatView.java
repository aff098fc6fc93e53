// Stand-in for the ChatView library's chat widget (the library is not served by any registry
// reached here): a scrolling list of messages above a text field and a send button, built in
// code. Sent messages sit on the right in blue, received ones on the left in grey.
package co.intentservice.chatui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.intentservice.chatui.models.ChatMessage;

/**
 * Pressing Send turns non-blank input into a SENT message for the registered listener; only when a
 * listener exists and returns true is the bubble added through addMessage and the field cleared,
 * so with no listener nothing appears.
 */
public class ChatView extends LinearLayout {
    public interface OnSentMessageListener {
        boolean sendMessage(ChatMessage chatMessage);
    }

    private final ScrollView scroll;
    private final LinearLayout messages;
    private final EditText input;
    private OnSentMessageListener listener;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroll = new ScrollView(context);
        messages = new LinearLayout(context);
        messages.setOrientation(VERTICAL);
        scroll.addView(messages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> send());
        bar.addView(send);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSentMessageListener(OnSentMessageListener listener) {
        this.listener = listener;
    }

    private void send() {
        String text = input.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        ChatMessage message = new ChatMessage(text, System.currentTimeMillis(), ChatMessage.Type.SENT);
        if (listener != null && listener.sendMessage(message)) {
            addMessage(message);
            input.setText("");
        }
    }

    public void addMessage(ChatMessage message) {
        boolean sent = message.getType() == ChatMessage.Type.SENT;
        TextView bubble = new TextView(getContext());
        bubble.setText(message.getMessage());
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(sent ? Color.rgb(21, 101, 192) : Color.rgb(84, 110, 122));
        bubble.setPadding(16, 8, 16, 8);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = sent ? Gravity.END : Gravity.START;
        params.setMargins(8, 8, 8, 8);
        messages.addView(bubble, params);
        scroll.post(() -> scroll.fullScroll(FOCUS_DOWN));
    }
}

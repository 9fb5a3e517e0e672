/*
 * A chat message record read and written through the Firebase Realtime Database. It has a
 * no-argument constructor so the database can build instances, and any extra stored properties are
 * ignored when it reads one.
 */
package jp.belsafen.pushapp.tenplussharoushi.utility;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;

@IgnoreExtraProperties
public class DirectChatMessage {

    public String title;
    public String content;
    public Long date;
    public Boolean newDateFlag;
    public int userRead;
    public int adminRead;

    public DirectChatMessage() {
    }

    public DirectChatMessage(String title, String content, int userRead, int adminRead) {
        this.title = title;
        this.content = content;
        // The time is stored as milliseconds since the epoch, taken at the moment the message is
        // built.
        this.date = (new Date()).getTime();
        this.newDateFlag = false;
        this.userRead = userRead;
        this.adminRead = adminRead;
    }
}

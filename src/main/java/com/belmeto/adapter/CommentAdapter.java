/*
 * Holds an appendable list of Comment objects and binds each to a row_comment row. It parses the
 * comment's reply text as a JSON array and inflates one row_comment_reply row per reply into the
 * comment's reply layout. Comment actions pass the comment's own row with null reply values. Reply
 * actions pass that reply's row, its "SubId", its "SubUserTypeId" and the reply object, so one
 * callback serves both levels. getText reads the reply fields, so a missing or null member shows
 * as empty text.
 */
package com.belmeto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.model.Comment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * The comments of a work or notice. Each row shows the author, text and date with Reply, Edit
 * and Delete actions, followed by the comment's replies, each with its own Edit and Delete.
 * The replies are read from the comment's reply JSON: objects with "SubId", "SubCommentText",
 * "SubCommentDate", "SubUserTypeId" and "SubUserDetails" {"Name", "PhotoPath"}.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /** Receives the taps on a comment's and its replies' actions. */
    public interface OnCommentClickListener {
        /** Delete (textDeleteComment) on a comment. */
        void onCommentClick(View view, Comment comment, int position);

        /**
         * Reply (textReplyComment) or Edit (textUpdateComment) on a comment, where rootView is
         * the comment's row and the sub-comment values are null; or Edit (textEditCommentRep) or
         * Delete (textDeleteCommentRep) on a reply, where rootView is the reply's row and the
         * sub-comment values are the reply's "SubId", its "SubUserTypeId" and the reply object.
         */
        void onReplyClick(View view, Comment comment, int position, View rootView, String subCommentId,
                          String subUserTypeId, JsonObject subContact);
    }

    private final Context context;
    private final OnCommentClickListener listener;
    /**
     * Appended to by addItems and emptied by clearItems; positions passed to the listener index
     * into it.
     */
    private final ArrayList<Comment> items = new ArrayList<>();

    public CommentAdapter(Context context, OnCommentClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Appends; call clearItems first to replace the list.
     */
    public void addItems(ArrayList<Comment> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.row_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Comment comment = items.get(position);
        // A comment without a user makes this line throw, since getUser's result is used directly.
        holder.txtName.setText(comment.getUser().getName());
        holder.txtText.setText(comment.getCommentText());
        holder.txtDate.setText(comment.getCommentDate());

        holder.textDeleteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCommentClick(view, comment, holder.getAdapterPosition());
            }
        });
        // Reply and Edit share this listener; the receiver tells them apart by the view's id.
        View.OnClickListener commentAction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReplyClick(view, comment, holder.getAdapterPosition(), holder.itemView, null, null, null);
            }
        };
        holder.textReplyComment.setOnClickListener(commentAction);
        holder.textUpdateComment.setOnClickListener(commentAction);

        // Cleared first because a recycled row still holds the previous comment's replies; without
        // this, replies would pile up.
        holder.layoutReplies.removeAllViews();
        // getReply must be JSON array text, e.g. "[]" for no replies; other text makes parsing or
        // getAsJsonArray throw.
        JsonArray replies = JsonParser.parseString(comment.getReply()).getAsJsonArray();
        for (JsonElement element : replies) {
            addReplyRow(holder, comment, element.getAsJsonObject());
        }
    }

    /** Adds one reply row under the comment and wires its Edit and Delete actions. */
    private void addReplyRow(final ViewHolder holder, final Comment comment, final JsonObject reply) {
        final View replyRow = LayoutInflater.from(context).inflate(R.layout.row_comment_reply, holder.layoutReplies, false);
        String name = "";
        // The name stays empty when "SubUserDetails" is missing or is not an object.
        if (reply.has("SubUserDetails") && reply.get("SubUserDetails").isJsonObject()) {
            name = getText(reply.getAsJsonObject("SubUserDetails"), "Name");
        }
        ((TextView) replyRow.findViewById(R.id.txt_reply_name)).setText(name);
        ((TextView) replyRow.findViewById(R.id.txt_reply_text)).setText(getText(reply, "SubCommentText"));
        ((TextView) replyRow.findViewById(R.id.txt_reply_date)).setText(getText(reply, "SubCommentDate"));

        // Read once here and captured by the listener below.
        final String subId = getText(reply, "SubId");
        final String subUserTypeId = getText(reply, "SubUserTypeId");
        View.OnClickListener replyAction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply's own row goes as rootView, unlike the comment actions, which pass the
                // whole comment row.
                listener.onReplyClick(view, comment, holder.getAdapterPosition(), replyRow, subId, subUserTypeId, reply);
            }
        };
        // Edit and Delete share one listener; the receiver tells them apart by the view's id.
        replyRow.findViewById(R.id.textEditCommentRep).setOnClickListener(replyAction);
        replyRow.findViewById(R.id.textDeleteCommentRep).setOnClickListener(replyAction);
        holder.layoutReplies.addView(replyRow);
    }

    /** The member's text, or "" when it is missing or null. */
    private static String getText(JsonObject object, String key) {
        // Example: {"SubId": 12} gives "12" because numbers convert to text, while {"SubId": null}
        // or no "SubId" gives ""; a nested object or array makes getAsString throw.
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        return object.get(key).getAsString();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the comment's views once per row; reply rows are looked up as they are built.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtText;
        final TextView txtDate;
        final View textReplyComment;
        final View textUpdateComment;
        final View textDeleteComment;
        final LinearLayout layoutReplies;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_comment_name);
            txtText = itemView.findViewById(R.id.txt_comment_text);
            txtDate = itemView.findViewById(R.id.txt_comment_date);
            textReplyComment = itemView.findViewById(R.id.textReplyComment);
            textUpdateComment = itemView.findViewById(R.id.textUpdateComment);
            textDeleteComment = itemView.findViewById(R.id.textDeleteComment);
            layoutReplies = itemView.findViewById(R.id.layout_replies);
        }
    }
}

/*
 * Shows one kitchen story passed in through six intent extras, links out to its address and
 * toggles a bookmark for it. The story's address is both the link target and the key under which
 * the bookmark is counted, added and deleted.
 */
package com.melvonex.ricerecipes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** A kitchen story: its picture, title, author and text, a link to read it, and its bookmark. */
public class VideoFragment extends AppCompatActivity {

    DatabaseHandler db;
    String storyurl, storyimgurl, auther, autherimg, storytitle, storydesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        db = new DatabaseHandler(this);
        Intent intent = getIntent();
        // An extra that is missing from the intent comes back as null.
        storyurl = intent.getStringExtra("storyurl");
        storyimgurl = intent.getStringExtra("storyimgurl");
        auther = intent.getStringExtra("auther");
        autherimg = intent.getStringExtra("autherimg");
        storytitle = intent.getStringExtra("storytitle");
        storydesc = intent.getStringExtra("storydesc");
        setTitle(storytitle);
        Glide.with(this).load(storyimgurl).crossFade().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.image));
        // The author picture has no placeholder, so it stays empty until it loads.
        Glide.with(this).load(autherimg).crossFade().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.channelimg));
        ((TextView) findViewById(R.id.storytitle)).setText(storytitle);
        ((TextView) findViewById(R.id.channelname)).setText(auther);
        ((TextView) findViewById(R.id.storydesc)).setText(storydesc);
        findViewById(R.id.openstory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the address to whichever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storyurl)));
            }
        });
        final Button bookmark = (Button) findViewById(R.id.bookmark);
        // The label reflects whether this address is bookmarked at the moment the screen opens.
        bookmark.setText(db.getbookmarkCount(storyurl) > 0 ? R.string.remove_bookmark : R.string.bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Contact story = new Contact(storyurl, storyimgurl, auther, autherimg, storytitle, storydesc);
                // Re-reads the database on each tap, so taps alternate between storing the story
                // with all its fields and deleting it.
                if (db.getbookmarkCount(storyurl) > 0) {
                    db.deletebookmark(story);
                    bookmark.setText(R.string.bookmark);
                } else {
                    db.addstories(story);
                    bookmark.setText(R.string.remove_bookmark);
                }
            }
        });
    }
}

/*
 * Builds the launcher Section activity under Robolectric with native graphics, once
 * Host.awaitServer has returned. It then polls the decor view until the story grid holds more than
 * three items. Once the grid is full, it prints the section name, the tab titles and up to eight
 * stories, and draws the whole window into a PNG.
 */
package com.lanviro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.lanviro.app.App24;
import com.lanviro.models.ArticleEntity;
import com.lanviro.ui.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: not a test. Robolectric creates the real app from the manifest
 * (SessionStore.onCreate runs), then this starts the launcher Section against the server replacement, lets Top Stories
 * load, prints what the screen shows and writes target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.awaitServer();
        Section section = Robolectric.buildActivity(Section.class).setup().get();
        final View decor = section.getWindow().getDecorView();
        // The adapter is null until the feed arrives, so the null check must come before getCount;
        // more than three items counts as loaded.
        Host.idleUntil(() -> {
            GridView grid = (GridView) decor.findViewById(R.id.gridView1);
            return grid.getAdapter() != null && grid.getAdapter().getCount() > 3;
        });

        System.out.println("Section: " + section.getSectionFeed().getName() + " of " + App24.getInstance().getSections().size());
        ActionBar bar = section.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + bar.getTabAt(i).getText());
        }
        GridView grid = (GridView) decor.findViewById(R.id.gridView1);
        // Prints at most eight stories, or fewer when the adapter holds fewer.
        for (int i = 0; i < grid.getAdapter().getCount() && i < 8; i++) {
            ArticleEntity article = (ArticleEntity) grid.getAdapter().getItem(i);
            // An item with no title is printed as its body in brackets, marking a tile rather than
            // a story.
            System.out.println("Story " + i + ": " + (article.getTitle() != null ? article.getTitle() : "[" + article.getBody() + " tile]"));
        }

        // The bitmap takes the decor view's laid-out size from setup(); a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File png = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

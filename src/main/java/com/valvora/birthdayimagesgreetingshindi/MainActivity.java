/*
 * Fills two adapter views from the static arrays in ContentData during onCreate: the grid through
 * an ArrayAdapter whose getView builds image cells, and the list through the stock one-line text
 * layout. Both use one click-listener class, built with the viewer activity to start, so the grid
 * and the list differ only in that class. The viewer gets nothing but the tapped index and must
 * read the item back from the same ContentData array.
 */
package com.valvora.birthdayimagesgreetingshindi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvora.birthdayimagesgreetingshindi.content.ContentData;

/**
 * Lists ContentData.birthdayImages in a grid and ContentData.greetingMessages below it. A tap
 * opens the picture or message in its viewer with its index as the "position" extra.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GridView imageGrid = findViewById(R.id.image_grid);
        // Resource id 0 is never inflated, since getView is overridden and builds every cell
        // itself. A recycled convertView is cast back to ImageView, which holds because this
        // adapter makes no other kind of view.
        imageGrid.setAdapter(new ArrayAdapter<Integer>(this, 0, ContentData.birthdayImages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setAdjustViewBounds(true);
                image.setImageResource(getItem(position));
                return image;
            }
        });
        imageGrid.setOnItemClickListener(new OpenOnClick(ViewImageActivity.class));

        ListView messageList = findViewById(R.id.message_list);
        messageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ContentData.greetingMessages));
        messageList.setOnItemClickListener(new OpenOnClick(ViewQuotesActivity.class));
    }

    private class OpenOnClick implements AdapterView.OnItemClickListener {
        private Class<?> viewer;

        OpenOnClick(Class<?> viewer) {
            this.viewer = viewer;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MainActivity.this, viewer);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }
}

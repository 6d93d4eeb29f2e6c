// Stand-in for the vachel image editor's PictureEditActivity: no editing; returns the given image
// ("image_uri") unchanged as "output".
package com.vachel.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PictureEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("image_uri");
        if (uri == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("output", uri.getPath()));
        }
        finish();
    }
}

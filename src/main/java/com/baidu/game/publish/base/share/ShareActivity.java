/*
 * Builds an ACTION_SEND intent carrying either an image behind a ShareFileProvider content Uri
 * with read permission granted, or a plain-text link. It shows the chooser and finishes at once
 * with RESULT_OK and ResultCode.SHARE_SUCCESS.
 */
package com.baidu.game.publish.base.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.game.publish.base.ResultCode;

import java.io.File;

/**
 * Hands the link ("shareURL") or the image ("shareIMG") to the system share sheet, then reports 0.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        // With the constant on the left, a missing shareType extra falls through to the link
        // branch.
        if (ShareMediaBase.ShareType.Photo == getIntent().getSerializableExtra("shareType")) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, ShareFileProvider.uriFor(this, (File) getIntent().getSerializableExtra("shareIMG")));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("shareURL"));
        }
        startActivity(Intent.createChooser(send, null));
        // The result is set before the chooser returns, so success is reported whatever the user
        // picks.
        Intent result = new Intent();
        result.putExtra("intent_key_callback_result_code", ResultCode.SHARE_SUCCESS);
        setResult(RESULT_OK, result);
        finish();
    }
}

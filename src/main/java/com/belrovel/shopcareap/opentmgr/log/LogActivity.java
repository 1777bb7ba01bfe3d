/*
 * Copies every file whose name starts with "log_" from the app's internal files directory into the
 * directory named by Common.getSdcardDir(), then lists that directory's files in a ListView.
 * Tapping a row opens the file as text/plain, through a FileProvider URI and a chooser.
 * checkSdcardDir prepares the directory before any copying. getLogFileList fills marrList, which
 * both the adapter and sendViewer index by row position. finish() calls Common.delSdcardFiles, and
 * the activity finishes early when the directory can't be prepared or ends up empty.
 */
package com.belrovel.shopcareap.opentmgr.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.R;
import com.belrovel.shopcareap.opentmgr.common.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class LogActivity extends Activity{
    private ListView mListView;

    private LogFileAdapter mAdapter = null;
    private ArrayList<LogFileInfo> marrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        L.i("onCreate()");
        onInit();
        loadLogFile();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Overridden so that each finish, including the early ones in loadLogFile and the one from a
     * back press, calls Common.delSdcardFiles before closing.
     */
    @Override
    public void finish() {
        Common.delSdcardFiles();
        super.finish();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    /**
     * The row position indexes marrList directly, because the adapter shows that same list in the
     * same order.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            L.e("~~~~~~~~~~~onItemClick >>> position : " + i);
            sendViewer(i);
        }
    };

    private void onValueSet(){

    }
    /**
     * onWidget must run before onClickListenerRegister, since it is the step that sets mListView.
     */
    private void onInit() {
        onWidget();
        onValueSet();

        onClickListenerRegister();
    }

    private void onWidget(){
        mListView = findViewById(R.id.lvLogList);
    }

    private void onClickListenerRegister() {
       mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void loadLogFile(){
        L.d("loadLogFile()");
        // False means mkdir failed or an exception was raised, so the activity closes without
        // listing anything.
        if(!checkSdcardDir()) {
            L.e("checkSdcardDir() ret : " + checkSdcardDir());
            finish();
            return;
        }

        File path = getFilesDir();
        String[] fileList = path.list();
        L.d("ExternalStorage : " + Common.getSdcardDir());
        L.d("fileList.length : " + fileList.length);

        for(int i = 0; i < fileList.length; i++) {
            L.d(i + " >>> fileName : " + fileList[i]);

            // Files without the prefix are skipped; a match keeps its name, so "log_a.txt" is
            // copied to <sdcard dir>/log_a.txt.
            if(fileList[i].startsWith("log_")) {
                String sourceFile = path + File.separator + fileList[i];
                String destinationFile = Common.getSdcardDir() + File.separator + fileList[i];
                copyFile(new File(sourceFile), new File(destinationFile));
            }
        }

        // The count covers every file in the destination directory, not only the copied ones; zero
        // closes the activity.
        if(getLogFileList() <= 0) {
            L.e("Empty Log File");
            finish();
            return;
        }
        // The adapter receives the marrList instance itself, not a copy.
        mAdapter = new LogFileAdapter(LogActivity.this, marrList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Returns true when the directory already existed or mkdir created it; mkdir makes only the
     * last path component, so its parent must exist.
     */
    private boolean checkSdcardDir(){
        File folder = new File(Common.getSdcardDir());
        boolean success = true;

        try {
            if (!folder.exists()) {
                success = folder.mkdir();
            } else {
                Common.delSdcardFiles();
            }
        } catch(Exception e) {
            e.printStackTrace();
            L.e("checkSdcardDir Exception : " + e.getMessage());

            success = false;
        }

        return success;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; try-with-resources closes
     * both streams, the output first. A failure is logged and swallowed, which can leave a partial
     * destination file.
     */
    private void copyFile(File src, File dst) {
        try(InputStream in = new FileInputStream(src)){
            try(OutputStream out = new FileOutputStream(dst)){
                byte[] buf = new byte[1024];
                int len;
                while((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            L.e("copyFile Exception : " + e.getMessage());
        }
    }

    /**
     * Rebuilds marrList from scratch on each call; the order follows File.listFiles, which is not
     * guaranteed to be sorted.
     */
    private int getLogFileList() {
        marrList = new ArrayList<LogFileInfo>();
        File path = new File(Common.getSdcardDir());
        File[] fileList = path.listFiles();
        L.d("fileList.length : " + fileList.length);
        for(int i = 0; i < fileList.length; i++) {
            marrList.add(new LogFileInfo(fileList[i].getName(), fileList[i].getPath()));
        }
        return fileList.length;
    }

    private void sendViewer(int position) {
        try {
            // The position must be valid for the current marrList; an out-of-range index lands in
            // the catch below.
            File photoFile = new File(marrList.get(position).getFilePath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces any existing flags and grants the chosen viewer read and write
            // access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The authority string must match the FileProvider declared for the app, and the file
            // must sit under one of its configured paths, or getUriForFile throws.
            Uri photoUri = FileProvider.getUriForFile(this, "com.belrovel.shopcareap.opentmgr.fileprovider", photoFile);

            intent.setDataAndType(photoUri, "text/plain");
            startActivity(Intent.createChooser(intent, "Select"));
        }catch (Exception e) {
            e.printStackTrace();
            L.e("sendViewer Exception : " + e.getMessage());
        }
    }

    private void showErrorMsgAndFinish(String msg) {
        L.e("========== [[ showErrorMsgAndFinish ]], message : " + msg);

        // The dialog can't be cancelled, so pressing OK, which calls finish, is the only way to
        // dismiss it.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.notice))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }
}

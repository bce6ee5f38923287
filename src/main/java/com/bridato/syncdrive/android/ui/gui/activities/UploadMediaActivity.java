package com.bridato.syncdrive.android.ui.gui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactory;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The side menu's upload screen (a dialog on tablets, use_dialog_theme): the phone's pictures to
 * choose from, and a button that uploads the chosen ones as a manual upload (UploadFileAction); the
 * screen then tells how many went up.
 */
public class UploadMediaActivity extends BaseActivity implements FileActionListener {

    @Inject
    LocalDescriptionFactory mLocalDescriptionFactory;
    @Inject
    UploadFileActionFactory mUploadFileActionFactory;
    @Inject
    Log mLog;

    private final List<DescriptionItem> pictures = new ArrayList<DescriptionItem>();
    private ListView listView;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.upload_title);
        loadPictures();
        List<String> names = new ArrayList<String>();
        for (DescriptionItem item : pictures) {
            names.add(item.getFileName());
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setPadding(24, 24, 24, 24);
        status.setText(R.string.upload_choose);
        layout.addView(status);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button upload = new Button(this);
        upload.setText(R.string.upload_title);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadChosen();
            }
        });
        layout.addView(upload);
        setContentView(layout);
    }

    /** The phone's pictures, newest first. */
    private void loadPictures() {
        ListQueryDto query = new ListQueryDto();
        query.setTypeOfItem("PICTURE");
        Cursor cursor = null;
        try {
            cursor = mLocalDescriptionFactory.query(this, query);
            while (cursor != null && cursor.moveToNext()) {
                DescriptionItem item = mLocalDescriptionFactory.createDescriptionItem(cursor, query, this, false);
                if (item != null) {
                    pictures.add(item);
                }
            }
        } catch (Exception e) {
            mLog.w("UploadMediaActivity", "pictures not read: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void uploadChosen() {
        DescriptionContainer<DescriptionItem> chosen = new DescriptionContainer<DescriptionItem>();
        for (int i = 0; i < pictures.size(); i++) {
            if (listView.isItemChecked(i)) {
                chosen.getResultList().add(pictures.get(i));
            }
        }
        if (chosen.getResultList().isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("description_container", chosen);
        status.setText(R.string.upload_in_progress);
        mUploadFileActionFactory.createUploadFileAction(this, true).execute(args, this);
    }

    @Override
    public boolean onActionPerformed(FileAction fileAction, Object result) {
        int count = result instanceof Bundle ? ((Bundle) result).getInt("updated_item_count") : 0;
        status.setText(getString(R.string.upload_done, count));
        return true;
    }

    @Override
    public boolean onActionError(FileAction fileAction) {
        status.setText(R.string.upload_failed);
        return true;
    }

    @Override
    public boolean onActionDuplicate(FileAction fileAction) {
        return false;
    }

    @Override
    public void onActionProgress(long processed, long total) {
    }
}

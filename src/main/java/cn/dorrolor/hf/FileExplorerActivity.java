/*
 * Lets the user walk the external storage from its root and pick one file. open() makes a folder
 * current and lists its visible entries that are folders or match an extension in exts. It then
 * sorts them and refreshes the adapter, whose list the click handler also reads. Tapping a folder
 * opens it; tapping a file returns its path and name with RESULT_OK and finishes. Back climbs one
 * folder at a time until the root, then leaves.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.DateUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.robo.SuperViewHolder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Browses the external storage for one file. Extra "file_filter_ext" lists the extensions shown
 * ("ttc|ttf"); the chosen file comes back in "filePath" and "fileName".
 */
public class FileExplorerActivity extends BaseActionBarActivity {
    @InjectView(R.id.file_list)
    private ListView lvFiles;

    /**
     * Its files list is replaced on each open() and is the list a tapped position indexes.
     */
    private FileExplorerAdapter adtFiles;
    private File root;
    /**
     * Folder on screen; Back moves to its parent.
     */
    private File currDir;
    private List<String> exts;

    public static void startForResult(Activity activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, FileExplorerActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Lowercased once so matching ignores case: "TTC|ttf" gives [ttc, ttf]. Without the extra,
        // "".split yields one empty string, so only folders and files with no extension show.
        exts = Arrays.asList(bundle.getString("file_filter_ext", "").toLowerCase().split("\\|"));
        root = Environment.getExternalStorageDirectory();
        adtFiles = new FileExplorerAdapter();
        lvFiles.setAdapter(adtFiles);
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the sorted list that open() set, since the list view draws
                // from it.
                File file = adtFiles.files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    Intent data = new Intent();
                    data.putExtra("filePath", file.getPath());
                    data.putExtra("fileName", file.getName());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        open(root);
    }

    private void open(File dir) {
        currDir = dir;
        getSupportActionBar().setTitle(dir.getPath());
        File[] children = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Hidden entries are dropped and folders are always shown; for files, getExt takes
                // the text after the last dot, e.g. "Font.TTF" gives ttf.
                return !f.isHidden() && (f.isDirectory() || exts.contains(FileUtils.getExt(f.getName()).toLowerCase()));
            }
        });
        // listFiles returns null for a path that is not a readable folder or on an I/O error,
        // which here becomes an empty list.
        adtFiles.files = children == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(children));
        // Folders before files, then names ignoring case: folders "b" and "a" and file "A.ttf"
        // sort as a, b, A.ttf.
        Collections.sort(adtFiles.files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adtFiles.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Every folder opened lies under root, so climbing parents reaches a File with root's
        // path, which equals compares by; then Back leaves the page.
        if (currDir != null && !currDir.equals(root)) {
            open(currDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves with no result set, so the caller receives RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "文件浏览界面";
    }

    class FileExplorerAdapter extends BaseAdapter {
        private List<File> files = new ArrayList<>();

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; they carry no identity across folders.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentHolder holder;
            // Inflates a row only when none is recycled and keeps its holder in the tag, so reused
            // rows skip the view lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_file_explorer, null);
                holder = new ContentHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ContentHolder) convertView.getTag();
            }
            File file = files.get(position);
            holder.tvFileName.setText(file.getName());
            // Modified time as yyyy-MM-dd HH:mm in the default locale, shown for folders as well.
            holder.tvFileDate.setText(DateUtils.getDateToStr(file.lastModified()));
            holder.ivFileIcon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
            return convertView;
        }

        class ContentHolder extends SuperViewHolder {
            @InjectView(R.id.file_date)
            public TextView tvFileDate;
            @InjectView(R.id.file_icon)
            public ImageView ivFileIcon;
            @InjectView(R.id.file_name)
            public TextView tvFileName;

            public ContentHolder(View v) {
                super(v);
            }
        }
    }
}

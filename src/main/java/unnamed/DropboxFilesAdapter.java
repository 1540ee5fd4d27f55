/*
 * RecyclerView adapter that shows Dropbox entries, one row per Metadata, each with a name label
 * and a file or folder icon. The list is a public field set from outside, and until it is set the
 * adapter reports zero items. Each bound holder keeps its Metadata, so later handling of the row
 * can reach the entry.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.talviro.pgnviewer.R;

import java.util.List;

public final class DropboxFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Metadata> items;

    public final com.talviro.pgnviewer.activity.dropbox.ActivityHolder browser;

    public DropboxFilesAdapter(com.talviro.pgnviewer.activity.dropbox.ActivityHolder activityHolder) {
        browser = activityHolder;
    }

    @Override
    public final long getItemId(int i) {
        Metadata metadata = this.items.get(i);
        // Ids come from the hash of the lowercased path, so the same path gets the same id after
        // the list is replaced.
        return metadata.getPathLower().hashCode();
    }

    @Override
    public final int getItemCount() {
        List<Metadata> list = this.items;
        // A null list counts as empty.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        com.talviro.pgnviewer.activity.dropbox.FileViewHolder fileViewHolder = (com.talviro.pgnviewer.activity.dropbox.FileViewHolder) itemHolder;
        Metadata metadata = this.items.get(i);
        ImageView imageView = fileViewHolder.icon;
        fileViewHolder.metadata = metadata;
        fileViewHolder.label.setText(metadata.getName());
        // Entries that are neither files nor folders keep whatever icon the reused holder already
        // shows.
        if (metadata instanceof FileMetadata) {
            imageView.setImageResource(R.drawable.file);
        } else if (metadata instanceof FolderMetadata) {
            imageView.setImageResource(R.drawable.folder);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the holder also
        // receives this adapter.
        return new com.talviro.pgnviewer.activity.dropbox.FileViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dropbox_files_item, viewGroup, false));
    }
}

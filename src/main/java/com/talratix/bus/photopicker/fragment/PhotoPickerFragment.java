/*
 * Builds a photo picker grid from device images queried through MediaStore. onCreate loads the
 * photos, creates a PhotoGridAdapter and preselects the paths passed in, and onCreateView attaches
 * that adapter to a RecyclerView. Taps in the grid toggle a selection, open the camera, or hand an
 * ImagePagerFragment to PhotoPickerActivity. An optional camera cell shifts every photo position
 * by offset(), and a new camera shot is put at the front of the list and selected through the same
 * toggle path.
 */
package com.talratix.bus.photopicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talratix.bus.R;
import com.talratix.bus.photopicker.PhotoPickerActivity;
import com.talratix.bus.photopicker.entity.Photo;
import com.talratix.bus.photopicker.event.OnItemCheckListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片网格：设备上的图片（MediaStore），角上可勾选，点图片打开大图预览；showCamera 时首格为拍照。
 */
public class PhotoPickerFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to pick out the camera result.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    private PhotoGridAdapter photoGridAdapter;
    /**
     * Target file of the pending capture; null until openCamera runs, and restored from saved
     * state after recreation.
     */
    private File cameraFile;

    public static PhotoPickerFragment newInstance(boolean showCamera, boolean showGif, boolean previewEnabled,
                                                  int column, int maxCount, ArrayList<String> originalPhotos) {
        // Settings travel as arguments under string keys that the rest of the class reads back, so
        // a renamed key must change at every getArguments() call.
        Bundle args = new Bundle();
        args.putBoolean("SHOW_CAMERA", showCamera);
        args.putBoolean("SHOW_GIF", showGif);
        args.putBoolean("PREVIEW_ENABLED", previewEnabled);
        args.putInt("column", column);
        args.putStringArrayList("ORIGINAL_PHOTOS", originalPhotos);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 拍照时页面可能被重建，拍好的照片仍存到原来的文件
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
        // The adapter is created in onCreate rather than onCreateView, so the selection survives
        // view recreation while the fragment instance lives.
        photoGridAdapter = new PhotoGridAdapter(loadPhotos(getArguments().getBoolean("SHOW_GIF")));
        ArrayList<String> original = getArguments().getStringArrayList("ORIGINAL_PHOTOS");
        if (original != null) {
            for (String path : original) {
                // Preselected entries get id 0; since Photo equality uses only the path, they
                // still match the queried photos for contains and remove.
                photoGridAdapter.selectedPhotos.add(new Photo(0, path));
            }
        }
    }

    /** 新的在前；不显示 GIF 时按 MIME 类型排除 */
    private List<Photo> loadPhotos(boolean showGif) {
        List<Photo> photos = new ArrayList<>();
        // Only _ID and DATA are read, so column 0 is the id and column 1 the file path; without
        // showGif a bound argument excludes the MIME type image/gif.
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?",
                showGif ? null : new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query can return null; the grid is then just empty.
        if (cursor == null) {
            return photos;
        }
        while (cursor.moveToNext()) {
            photos.add(new Photo(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return photos;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.__picker_fragment_photo_picker, container, false);
        // The column count sets the grid span here and the cell height in onCreateViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getArguments().getInt("column")));
        recyclerView.setAdapter(photoGridAdapter);
        return recyclerView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same key that onCreate reads, or a capture that finishes after recreation
        // loses its target file.
        outState.putSerializable("cameraFile", cameraFile);
    }

    private void openCamera() {
        // Each capture gets a fresh name, IMG_ plus the current milliseconds plus .jpg, in the
        // app's external Pictures directory.
        cameraFile = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app receives a FileProvider content URI whose authority is the package name
        // plus .utilcode.fileprovider, which must match a provider declared in the manifest; the
        // write grant lets the camera store the image there.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(),
                        requireContext().getPackageName() + ".utilcode.fileprovider", cameraFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /** 拍好的照片排在最前，并像点选一样勾选 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The photo is built with id 0 because it has no MediaStore id yet.
            Photo photo = new Photo(0, cameraFile.getAbsolutePath());
            photoGridAdapter.photos.add(0, photo);
            photoGridAdapter.notifyDataSetChanged();
            // Inserting at index 0 puts the new photo at adapter position offset(), e.g. 1 with
            // the camera cell and 0 without; toggle then selects it, subject to the listener's
            // veto.
            photoGridAdapter.toggle(photoGridAdapter.offset(), photo);
        }
    }

    public PhotoGridAdapter getPhotoGridAdapter() {
        return photoGridAdapter;
    }

    /**
     * Owns the photo list and the selection; adapter positions include the optional camera cell,
     * so a photo's index is position minus offset().
     */
    public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<Photo> photos;
        /**
         * Entries keep selection order, after any preselected paths; toggle adds a photo only when
         * contains() is false.
         */
        private final List<Photo> selectedPhotos = new ArrayList<>();
        private OnItemCheckListener onItemCheckListener;

        PhotoGridAdapter(List<Photo> photos) {
            this.photos = photos;
        }

        public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
            this.onItemCheckListener = onItemCheckListener;
        }

        public List<Photo> getSelectedPhotos() {
            return selectedPhotos;
        }

        public ArrayList<String> getSelectedPhotoPaths() {
            // Builds a new list on each call, in selection order.
            ArrayList<String> paths = new ArrayList<>();
            for (Photo photo : selectedPhotos) {
                paths.add(photo.getPath());
            }
            return paths;
        }

        /** 拍照格占去的位置数 */
        private int offset() {
            return getArguments().getBoolean("SHOW_CAMERA") ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // For example, 20 photos with the camera cell give 21 items.
            return photos.size() + offset();
        }

        @Override
        public int getItemViewType(int position) {
            // Layout ids double as view types, so onCreateViewHolder inflates the viewType
            // directly.
            return position < offset() ? R.layout.__picker_item_camera : R.layout.__picker_item_photo;
        }

        /** 勾选或取消，先问 OnItemCheckListener */
        void toggle(int pos, Photo photo) {
            // A null listener accepts every toggle; otherwise the listener sees the count before
            // the change, e.g. 9 when a tenth photo is tapped.
            boolean isCheck = selectedPhotos.contains(photo);
            if (onItemCheckListener == null
                    || onItemCheckListener.OnItemCheck(pos, photo, isCheck, selectedPhotos.size())) {
                if (isCheck) {
                    selectedPhotos.remove(photo);
                } else {
                    selectedPhotos.add(photo);
                }
                // Rebinds only this cell so its check mark flips; pos must be an adapter position,
                // not a photo index.
                notifyItemChanged(pos);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // 正方形格子
            view.getLayoutParams().height = parent.getResources().getDisplayMetrics().widthPixels
                    / getArguments().getInt("column");
            // An anonymous ViewHolder is enough because binding looks views up by id every time.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            if (position < offset()) {
                // The camera cell only needs a click handler; it has no image or check mark to
                // bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCamera();
                    }
                });
                return;
            }
            // Shifting by offset() skips the camera cell: position 3 with the camera shown reads
            // photos.get(2).
            final Photo photo = photos.get(position - offset());
            Glide.with(PhotoPickerFragment.this).load(new File(photo.getPath())).centerCrop()
                    .into((android.widget.ImageView) holder.itemView.findViewById(R.id.iv_photo));
            View check = holder.itemView.findViewById(R.id.v_selected);
            check.setSelected(selectedPhotos.contains(photo));
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's adapter position at click time rather than the bound
                    // position, so the index stays right after items shift.
                    toggle(holder.getAdapterPosition(), photo);
                }
            });
            holder.itemView.findViewById(R.id.iv_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview lists every loaded photo, not only the selected ones, and opens
                    // at this photo's index in that list; the cast needs the fragment to be hosted
                    // by PhotoPickerActivity.
                    if (getArguments().getBoolean("PREVIEW_ENABLED")) {
                        ArrayList<String> paths = new ArrayList<>();
                        for (Photo p : photos) {
                            paths.add(p.getPath());
                        }
                        ((PhotoPickerActivity) getActivity()).addImagePagerFragment(
                                ImagePagerFragment.newInstance(paths, holder.getAdapterPosition() - offset()));
                    }
                }
            });
        }
    }
}

/*
 * Drives a RecyclerView feedback form whose rows are a header with the advice text box, zero to
 * three picked pictures, an add-picture slot shown only while fewer than three exist, and a footer
 * with the contact box. mPicData holds the pictures and mData mirrors the rows, with null standing
 * for the header, add slot and footer. updateData rebuilds mData from mPicData, while remove and
 * replace edit both lists in step and choose a narrow or a full refresh. The holders write typed
 * text into content and contact and report clicks, removals and edits through OnItemOpListener.
 */
package com.elvelin.framework.advice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.elvelin.framework.repository.bean.local.UploadingImgBean;
import com.elvelin.vip.logistics.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdvicePicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Index 0 is the header, indexes 1 to n are the same beans as mPicData, then the add slot if
     * present, then the footer.
     */
    List<Object> mData;
    public ArrayList<UploadingImgBean> mPicData;
    public String content, contact;
    OnItemOpListener onItemOpListener;

    public AdvicePicsAdapter(Context context) {
        this.context = context;
        updateData();
    }

    /**
     * canAddPic is read before removal so the method can tell when dropping from three pictures to
     * two brings the add slot back; that needs a new row, so the list is rebuilt, otherwise only
     * the removed row is animated out. Matching uses the bean's equals.
     */
    public void remove(UploadingImgBean bean) {
        boolean lastAdd = canAddPic();
        if (mPicData.contains(bean)) {
            mPicData.remove(bean);
        }
        if(mData.contains(bean)) {
            int index = mData.indexOf(bean);
            mData.remove(index);

            boolean nowAdd = canAddPic();
            if (lastAdd != nowAdd && nowAdd) {
                updateData();
            } else {
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * When the row at index holds null, as the add slot does, up to the remaining room of three
     * pictures is inserted there; when it holds a picture, that picture is swapped for the first
     * file.
     */
    public void replace(int index, ArrayList<String> files) {
        if (files == null || files.size() == 0)
            return;

        if (index < 0)
            return;

        Object oldData = mData.get(index);
        if (oldData == null) {
            // Example: with one picture and five files, max is min(3 - 1, 5) = 2, so two beans go
            // in at the add slot's index 2 and the slot moves down.
            int max = Math.min(3 - (mPicData == null ? 0 : mPicData.size()), files.size());
            ArrayList<UploadingImgBean> pics = new ArrayList<>(files.size());
            for (int i = 0; i < max; i++) {
                pics.add(new UploadingImgBean(files.get(i)));
            }

            if (mPicData == null)
                mPicData = new ArrayList<>();

            if (mPicData.addAll(pics) && mData.addAll(index, pics)) {
                if (mPicData.size() == 3) {        //到3张就没加号了
                    updateData();
                } else {
                    notifyItemRangeInserted(index, files.size());
                }
            }
        } else if (oldData instanceof UploadingImgBean) {
            UploadingImgBean bean = new UploadingImgBean(files.get(0));
            mPicData.remove(index - 1);     //pics的起始index是1
            mPicData.add(index - 1, bean);
            mData.remove(index);
            mData.add(index, bean);
            notifyItemChanged(index);
        }
    }

    public void setOnItemOpListener(OnItemOpListener onItemOpListener) {
        this.onItemOpListener = onItemOpListener;
    }

    /**
     * With no pictures this yields three rows: header, add slot, footer.
     */
    private void updateData() {
        mData = new ArrayList<>();
        mData.add(null);   //head
        if (mPicData != null && mPicData.size() > 0) {
            mData.addAll(mPicData);
        }

        if (canAddPic()) {
            mData.add(null);
        }

        mData.add(null);   //footer
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // Types come from getItemViewType: 0 header, 1 picture or add slot, 2 footer; any other
        // type leaves holder null.
        if (viewType == 0) {
            holder = new HeaderHolder(inflater.inflate(R.layout.fragment_advice_head, parent, false));
        } else if (viewType == 1) {
            holder = new ImgItemHolder(inflater.inflate(R.layout.fragment_advice_item, parent, false));
        } else if (viewType == 2) {
            holder = new FooterHolder(inflater.inflate(R.layout.fragment_advice_footer, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object data = mData.get(position);
        if (holder instanceof ImgItemHolder) {
            final ImgItemHolder imgItemHolder = (ImgItemHolder) holder;
            // A null bean marks the add slot: it shows the add icon, hides the remove button and
            // reports clicks with a null bean.
            final UploadingImgBean bean = (data == null) ? null : (UploadingImgBean) data;
            if (data == null) {
                Glide.with(context).load(R.drawable.icon_addpic_unfocused).into(imgItemHolder.img);
                imgItemHolder.remove.setVisibility(View.GONE);
            } else if (data instanceof UploadingImgBean) {
                Glide.with(context).load(new File(bean.getFilePath())).into(imgItemHolder.img);
                imgItemHolder.remove.setVisibility(View.VISIBLE);
            }
            // Listeners read getLayoutPosition at click time, so rows shifted by later inserts or
            // removals report where they are now.
            imgItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemOpListener != null) {
                        onItemOpListener.onItemClick(holder.getLayoutPosition(), bean);
                    }
                }
            });
            imgItemHolder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemOpListener != null) {
                        onItemOpListener.onItemRemoving(holder.getLayoutPosition(), bean);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts header, footer, each picture and the add slot while room remains, which equals
        // mData's size as long as both lists change together.
        int base = 2;
        if (mPicData != null && mPicData.size() > 0) {
            base += mPicData.size();
        }

        if (canAddPic()) {
            base += 1;
        }

        return base;
    }

    private boolean canAddPic() {
        return mPicData == null || mPicData.size() < 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            int count = 0;
            if (mPicData != null) {
                count += mPicData.size();
            }
            // Example: two pictures give lastIndex 2 + 2 = 4, so positions 1 to 3 are type 1 (two
            // pictures and the add slot) and 4 is the footer; three pictures give 1 + 3 = 4 with
            // no add slot.
            int lastIndex = (canAddPic() ? 2 : 1) + count;
            if (position == lastIndex) {
                return 2;
            } else if (position < lastIndex) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Inner class so its callbacks can write the adapter's content field and reach
     * onItemOpListener.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content)
        EditText tvContent;
        @BindView(R.id.clear)
        View clear;
        @BindView(R.id.info)
        TextView tvInfo;

        @OnClick(R.id.clear)
        public void clearContent() {
            tvContent.setText("");
        }

        /**
         * Runs after each edit, including the clear button's empty text; it stores the text, shows
         * its length as, for example, "12/100", and shows the clear button only while text exists.
         */
        @OnTextChanged(value = R.id.content, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
        public void updateContent(Editable s) {
            content = s.toString();
            tvInfo.setText(content.length() + "/100");
            clear.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
            if (onItemOpListener != null) {
                onItemOpListener.onAdviceChanged();
            }
        }

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no bound fields; it only copies the contact box into the adapter's contact field and
     * reports the edit.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        @OnTextChanged(value = R.id.contacttxt, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
        public void updateContact(Editable s) {
            contact = s.toString();
            if (onItemOpListener != null) {
                onItemOpListener.onAdviceChanged();
            }
        }

        public FooterHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Static because it uses no adapter state.
     */
    public static class ImgItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.remove)
        View remove;

        public ImgItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The adapter does not read onItemRemoving's boolean result, and the remove click changes no
     * list by itself.
     */
    public interface OnItemOpListener {
        //点了item
        void onItemClick(int position, UploadingImgBean bean);

        //删除了第几个
        boolean onItemRemoving(int position, UploadingImgBean bean);

        //编辑意见和内容监听
        void onAdviceChanged();
    }
}

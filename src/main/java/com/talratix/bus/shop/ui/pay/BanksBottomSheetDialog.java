/*
 * Shows a bottom sheet with a payment target, a price and a single-choice list of banks fetched
 * from the service API, and runs the caller's listener when OK is tapped. newInstance puts target
 * and price into the fragment arguments and the listener into a plain field. onCreate reads the
 * arguments back, and onCreateView binds them to the views and starts the bank request.
 * BankAdapter fills the list once the response arrives. After any checkbox change it leaves at
 * most one bank checked.
 */
package com.talratix.bus.shop.ui.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talratix.bus.R;
import com.talratix.bus.shop.entity.BankEntity;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.widget.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

public class BanksBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * Handed unchanged to the OK button in onCreateView. Because it is not in the arguments
     * bundle, only the instance built by newInstance has it.
     */
    View.OnClickListener onConfirmListener;

    TextView targetView;
    TextView priceView;
    TextView okView;
    ImageButton cancelView;
    RecyclerView recyclerView;

    /**
     * Filled from the arguments in onCreate, with "" and "0.0" when a key is absent. They stay
     * null if there is no arguments bundle at all.
     */
    String target, price;
    public static BanksBottomSheetDialog newInstance(String target, String price, View.OnClickListener onConfirmListener) {

        // Only the strings go in the bundle; the listener is set directly on the new fragment
        // below.
        Bundle args = new Bundle();
        args.putString("target", target);
        args.putString("price", price);


        BanksBottomSheetDialog fragment = new BanksBottomSheetDialog();
        fragment.onConfirmListener = onConfirmListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            target = bundle.getString("target", "");
            price = bundle.getString("price", "0.0");
        }
        // A sheet the system recreates has lost its confirm listener: close it; pay opens a new one.
        if (onConfirmListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout_ attributes get no parent to
        // apply to.
        View view = inflater.inflate(R.layout.bottomsheet_banks, null);
        targetView = view.findViewById(R.id.banks_target);
        priceView = view.findViewById(R.id.banks_price);
        okView = view.findViewById(R.id.banks_ok);
        cancelView = view.findViewById(R.id.banks_back);
        recyclerView = view.findViewById(R.id.banks_recycler);
        // OK runs the caller's listener as is: the sheet neither dismisses itself nor passes on
        // the checked bank here.
        okView.setOnClickListener(onConfirmListener);
        targetView.setText(target);
        priceView.setText(price);
        cancelView.setOnClickListener(v -> dismiss());

        // The adapter starts empty and is replaced by the server list through setNewData. A failed
        // request is only printed, so the list stays empty.
        List<BankEntity> bankEntities = new ArrayList<>();
        bankAdapter = new BankAdapter(bankEntities);
        // The lambda reads the bankAdapter field when the response arrives, and the field is
        // already assigned on the line above.
        ServiceApi.with(null).banks().subscribe(response -> bankAdapter.setNewData(response.data), Throwable::printStackTrace);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(bankAdapter);

        return view;
    }

    BankAdapter bankAdapter;

    /**
     * Binds each BankEntity row to name, checkbox state and logo, and keeps the checked flags
     * mutually exclusive.
     */
    class BankAdapter extends BaseQuickAdapter<BankEntity, BaseViewHolder> {
        public BankAdapter(List<BankEntity> data) {
            super(R.layout.item_bank, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BankEntity item) {
            helper.setText(R.id.item_bank_name, item.getName());
            helper.setChecked(R.id.item_bank_checkbox, item.isChecked());
            Glide.with(mContext).load(item.getIcon())
                    .fitCenter().into((ImageView) helper.getView(R.id.item_bank_logo));

            ((SmoothCheckBox) helper.getView(R.id.item_bank_checkbox)).setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    // single choice: only the tapped bank keeps its state
                    for (BankEntity bankEntity : getData()) {
                        // Compared by reference, so only the entity bound to this row counts as
                        // tapped. Checking the second of three banks sets it true and the other
                        // two false; unchecking it leaves none checked.
                        if (bankEntity == item)
                            bankEntity.setChecked(isChecked);
                        else
                            bankEntity.setChecked(false);
                    }
                    // Redraws every row so the other checkboxes show their cleared state.
                    BankAdapter.this.notifyDataSetChanged();
                }
            });

        }
    }

}

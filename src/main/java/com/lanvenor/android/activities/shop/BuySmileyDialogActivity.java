/*
 * Runs a transparent dialog that leads the user through buying a smiley, or smiley slots, and
 * shows the screen for each step. For a smiley buy, onCreate has SmileyShopInformationManager call
 * startBuyForLanvenor or startBuyForCurrency. The manager answers through smileyBuyCallback, and
 * each status picks a screen that showInLayout swaps into the mainLayout frame. As the user moves
 * on, the manager's SmileyShopTransaction gets a new buy phase and type and is saved through
 * BuyState. Slot buys start through PurchaseHelper, and messages in processReceived either show
 * the bought slots or pass an order to payment.
 */
package com.lanvenor.android.activities.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.shop.BuyState.BuyPhase;
import com.lanvenor.android.activities.shop.BuyState.BuyType;
import com.lanvenor.android.activities.shop.data.SmileyDetail;
import com.lanvenor.android.activities.shop.data.SmileyInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.BuyStatusInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.SmileyShopUpdateCallback;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.SmileyShopUpdateCallback.UpdateType;
import com.lanvenor.android.activities.shop.data.SmileyShopTransaction;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionListener;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServiceCommunication;
import com.lanvenor.android.parsing.ParsingUtils;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.util.NickUtils;
import com.lanvenor.android.util.PriceFormatter;
import com.lanvenor.android.util.PurchaseHelper;
import com.lanvenor.android.util.SmileyViewUtils;
import com.lanvenor.android.util.ToastHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class BuySmileyDialogActivity extends Activity implements SmileyShopUpdateCallback, ConnectionListener, MessageReceiver {
    /**
     * Request code for the trade-smiley picker that pickTradeSmiley starts; onActivityResult reads
     * picker results (codes 1 and 2) only when this code comes back.
     */
    private static final int PICKTRADESMILEY_REQUEST_CODE = 0x001;

    /**
     * Slot packages a user can buy; each constant's slotKey is the purchase key that initSlotBuy
     * hands to PurchaseHelper.startPurchase.
     */
    public enum SlotCount {
        One((byte) 1, "smiley_platz_199"), Four((byte) 4, "smiley_platz_499"), Ten((byte) 10, "smiley_platz_999");

        private SlotCount(byte loCount, String slotKey) {
            this.slotKey = slotKey;
        }

        public final String slotKey;
    }

    /**
     * Read from the intent in initSmileyBuy, and set to true when the user chooses to pay with
     * currency from the not-enough or replacement screen.
     */
    private boolean isCurrencyBuy;
    /**
     * Latest statuses from smileyBuyCallback; onSaveInstanceState stores them under "stati" so
     * initSmileyBuy can replay them after the activity is recreated.
     */
    private Collection<BuyStatusInformation> buyStatuses;
    private short smileyId;
    /**
     * Info for the smiley this dialog was opened for, looked up once in initSmileyBuy; the
     * replacement screen reads its currency price for the buy button and for the payment-limit
     * check.
     */
    private SmileyInformation smileyInformation;
    private SlotCount slotCount;
    /**
     * Place images for the confirmation screen, chosen by smileyId modulo the array length.
     */
    private final int platzDrawables[] = new int[]{R.drawable.platz1, R.drawable.platz2, R.drawable.platz3, R.drawable.platz4};

    /**
     * Transaction the user moved to a currency buy. While it is set, SUCCESS saves the success
     * phase on it instead of on the manager's transaction, and showCurrencyConfirm does not save.
     */
    private SmileyShopTransaction pendingTransaction = null;
    /**
     * Category passed in by the caller and handed to BuyState.notifySuccess; it stays empty when
     * the intent carries none.
     */
    private String callingCategory = "";

    /**
     * Set only after a smiley success screen is shown; onStop logs it, so while it is null nothing
     * is logged.
     */
    private String boughtSmileyTrackingName = null;

    /**
     * Replaces the dialog with the success screen: the bought smiley drawn at 2.5 times scale, its
     * parsed name, and a continue button that finishes. Without mainLayout nothing happens. The id
     * must be known to the manager, because its image and name are read directly.
     */
    private void showBoughtSmiley(short smileyId) {
        FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);

        if (mainLayout != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View firstLayout = inflater.inflate(R.layout.smiley_platz_bought_layout, mainLayout, false);

            SmileyInformation sInfo = SmileyShopInformationManager.getInstance().getSmileyInformation(smileyId);

            showInLayout(mainLayout, firstLayout);
            TextView smileyView = (TextView) (mainLayout.findViewById(R.id.imageLabel));
            SmileyViewUtils.setSmileyScaled(smileyView, sInfo.image, 2.5f);

            TextView smileyName = (TextView) (mainLayout.findViewById(R.id.smileyName));
            smileyName.setText(ParsingUtils.forTextView(this, smileyName).parse(sInfo.name));

            Button continueButton = (Button) mainLayout.findViewById(R.id.speichern);
            continueButton.setOnClickListener(new FinishOnClickListener());

            boughtSmileyTrackingName = "BoughtSmiley";
        }
    }

    /**
     * Shows the price screen where the user confirms or cancels, for both Knuddel and Currency buy
     * types. Yes sends the confirm message with the transaction id and moves the transaction to
     * ConfirmBuying; no closes the dialog. For currency buys kPrice is the price shown. For
     * Knuddel buys it is replaced by the transaction's recomputed price. No price is shown when
     * the manager has no transaction for the id.
     */
    private void showKnuddelBuyPrices(final long transactionId, BuyStatusInformation.BuyType buyType, int kPrice, int increase, SmileyInformation tradeSmiley, final short replacementSmileyId, FrameLayout mainLayout, int tax) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View thirdLayout = inflater.inflate(R.layout.smiley_buy_third_layout, mainLayout, false);
        showInLayout(mainLayout, thirdLayout);

        Button neinPressed = (Button) (mainLayout.findViewById(R.id.abbrechen));
        Button jaPressed = (Button) (mainLayout.findViewById(R.id.speichern));

        TextView oldSmileyImage = (TextView) (mainLayout.findViewById(R.id.imageLabel));
        TextView reeplacementLabel = (TextView) (mainLayout.findViewById(R.id.ivReplacement));
        TextView oldSmileyInfo = (TextView) (mainLayout.findViewById(R.id.replacementName));
        TextView replacementKPrice = (TextView) (mainLayout.findViewById(R.id.ivPrice));
        TextView smileyInfo = (TextView) (mainLayout.findViewById(R.id.smileyInfo));

        ImageView platzPicture = (ImageView) (mainLayout.findViewById(R.id.platz));

        // Finish is posted to the view's queue, so it runs after the current click handling
        // returns rather than inside it.
        neinPressed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        jaPressed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceCommunication comm = KApplication.getInstance().getConnectionManager();
                // Without a connection manager no message can go out, so only a toast appears and
                // the price screen stays.
                if (comm != null) {
                    ProtocolMessage rMsg = comm.createMessage("?8oA_B");
                    rMsg.putLong("buEJmA", transactionId);
                    comm.send(rMsg);
                    // The loading layout replaces the price screen until a later screen replaces
                    // it in turn.
                    showLoading();
                    SmileyShopTransaction trans = SmileyShopInformationManager.getInstance().getTransaction(transactionId);
                    // Saving the ConfirmBuying phase records that the confirm request was sent for
                    // this transaction.
                    if (trans != null) {
                        trans.setBuyPhase(BuyPhase.ConfirmBuying);
                        BuyState.saveTransaction(trans);
                    }
                } else {
                    ToastHelper.show(KApplication.getInstance(), R.string.cant_reach_server, Toast.LENGTH_LONG);
                }
            }
        });

        SmileyViewUtils.setSmileyScaled(oldSmileyImage, tradeSmiley.getImage(), 1.5f);
        // Picks the place image by smileyId modulo 4; for example, id 6 gives index 2, which is
        // platz3.
        platzPicture.setImageDrawable(getResources().getDrawable(platzDrawables[smileyId % platzDrawables.length]));

        smileyInfo.setText(ParsingUtils.forTextView(this, smileyInfo).parse(tradeSmiley.getName()));

        // Any positive increase shows the price-raised note; this check does not change the number
        // shown.
        if (increase > 0) {
            ((TextView) mainLayout.findViewById(R.id.kPriceIncreased)).setVisibility(View.VISIBLE);
        }

        // A positive tax swaps the price label text and is added to kPrice, so 500 with tax 30
        // becomes 530. A negative tax is treated as 0, so it cannot lower the price stored below.
        if (tax > 0) {
            ((TextView) mainLayout.findViewById(R.id.kPriceText)).setText(getResources().getString(R.string.verkaufabgabe_ausgleich));
            kPrice += tax;
        } else if (tax < 0) {
            tax = 0;
        }

        SmileyShopInformationManager sii = SmileyShopInformationManager.getInstance();

        SmileyShopTransaction trans = sii.getTransaction(transactionId);

        if (trans != null) {
            if (buyType == BuyStatusInformation.BuyType.Knuddel) {
                // The increase and tax are added to the smiley's price, so a replayed confirmation
                // (after recreation) stores and shows the same price. Example: price 500, increase
                // 20, tax 30 gives 550.
                trans.setKPrice(tradeSmiley.getkPrice() + increase + tax);
                kPrice = trans.getKPrice();

                SmileyInformation replacementSmiley = sii.getSmileyInformation(replacementSmileyId);

                // The replacement block appears only for a replacement known to the manager whose
                // id is not TAUSCHSMILEY_ID. A price of zero or less hides both the price and its
                // label.
                if (replacementSmiley != null && replacementSmiley.id != SmileyShopInformationManager.TAUSCHSMILEY_ID) {
                    mainLayout.findViewById(R.id.replacementInfoLayout).setVisibility(View.VISIBLE);
                    SmileyViewUtils.setSmiley(reeplacementLabel, replacementSmiley.getImage());
                    oldSmileyInfo.setText(ParsingUtils.forTextView(this, oldSmileyInfo).parse(replacementSmiley.getName()));

                    if (replacementSmiley.getkPrice() > 0) {
                        replacementKPrice.setText(PriceFormatter.formatLanvenor(replacementSmiley.getkPrice()));
                    } else {
                        replacementKPrice.setVisibility(View.INVISIBLE);
                        mainLayout.findViewById(R.id.replacementPriceLabel).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Currency buys store the shown price as the transaction's currency price and mark
                // the price with the cent icon.
                trans.setCPrice(kPrice);
                ((TextView) mainLayout.findViewById(R.id.smileyPrice)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.contact_cent, 0);
            }

            ((TextView) mainLayout.findViewById(R.id.smileyPrice)).setText(PriceFormatter.formatLanvenor(kPrice));
        }
    }

    /**
     * Handles a CONFIRM_BUY status by its buy type. A smiley unknown to the manager, or a missing
     * mainLayout, leaves the current screen as it is.
     */
    private void showConfirmBuy(BuyStatusInformation smileyStatus) {
        FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);
        if (mainLayout != null) {
            SmileyInformation info = SmileyShopInformationManager.getInstance().getSmileyInformation(smileyStatus.smileyID);
            if (info == null) {
                return;
            }

            switch (smileyStatus.buyType) {
                case Knuddel:
                    showKnuddelConfirm(smileyStatus, mainLayout, info);
                    break;
                case Currency:
                    showCurrencyConfirm(smileyStatus, mainLayout, info);
            }
        }
    }

    /**
     * The currency price and the increase arrive as strings in keyValues and must parse as ints. A
     * transaction still in Nothing moves to StartBuying with type EuroBuy. With a positive
     * increase the user confirms on the price screen; otherwise the confirm message goes out at
     * once, so IncreasedByCents 0 confirms with no further tap.
     */
    private void showCurrencyConfirm(BuyStatusInformation smileyStatus, FrameLayout mainLayout, SmileyInformation info) {
        int cPrice = Integer.parseInt(smileyStatus.keyValues.get("CurrencyPrice"));
        int increased = Integer.parseInt(smileyStatus.keyValues.get("IncreasedByCents"));

        SmileyShopTransaction transaction = SmileyShopInformationManager.getInstance().getTransaction(smileyStatus.transactionID);

        if (transaction != null && transaction.getBuyPhase() == BuyPhase.Nothing) {
            transaction.setBuyPhase(BuyPhase.StartBuying);
            transaction.setBuyType(BuyState.BuyType.EuroBuy);
            if (pendingTransaction == null)
                BuyState.saveTransaction(transaction);
        }

        if (increased > 0) {
            showKnuddelBuyPrices(smileyStatus.transactionID, BuyStatusInformation.BuyType.Currency, cPrice, increased, info, (short) -1, mainLayout, 0);
        } else {
            ConnectionClient comm = KApplication.getInstance().getConnectionManager();
            ProtocolMessage rMsg = comm.createMessage("?8oA_B");
            rMsg.putLong("buEJmA", smileyStatus.transactionID);
            comm.send(rMsg);
        }
    }

    /**
     * Moves a transaction in the Nothing phase to StartBuying as LanvenorBuy, then shows the price
     * screen with the trade smiley id, the increase and the tax. The base price is the
     * transaction's kPrice when the manager has the transaction, otherwise the smiley's own
     * kPrice.
     */
    private void showKnuddelConfirm(BuyStatusInformation smileyStatus, FrameLayout mainLayout, SmileyInformation info) {
        // A Knuddel confirmation status must carry TradeSmiley, IncreasedByLanvenor and
        // KnuddelTaxAmount, or parsing throws.
        short replacementSmiley = Short.parseShort(smileyStatus.keyValues.get("TradeSmiley"));
        int increased = Integer.parseInt(smileyStatus.keyValues.get("IncreasedByLanvenor"));
        int tax = Integer.parseInt(smileyStatus.keyValues.get("KnuddelTaxAmount"));


        SmileyShopTransaction transaction = SmileyShopInformationManager.getInstance().getTransaction(smileyStatus.transactionID);

        if (transaction != null && transaction.getBuyPhase() == BuyPhase.Nothing) {
            transaction.setBuyPhase(BuyPhase.StartBuying);
            transaction.setBuyType(BuyType.LanvenorBuy);
            BuyState.saveTransaction(transaction);
        }

        showKnuddelBuyPrices(smileyStatus.transactionID, BuyStatusInformation.BuyType.Knuddel, transaction != null ? transaction.getKPrice() : info.getkPrice(), increased, info, replacementSmiley, mainLayout, tax);
    }

    /**
     * Swaps in the loading layout, the same layout onCreate sets first, while the dialog waits for
     * the next status.
     */
    private void showLoading() {
        FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View loadLayout = inflater.inflate(R.layout.smiley_buy_second_layout, mainLayout, false);

        showInLayout(mainLayout, loadLayout);
    }

    /**
     * Tells the user that the amount held is too low and offers a currency buy instead. The screen
     * shows the amount held, the smiley price and the shortfall priceKnuddel minus curAmount; a
     * price of 1500 with 400 held shows 1100 missing. Nothing is shown for a smiley unknown to the
     * manager.
     */
    private void showNotEnoughLanvenor(final int priceKnuddel, final int priceEuro, int curAmount, final short smileyId) {
        FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);

        if (mainLayout != null) {
            final SmileyShopInformationManager manager = SmileyShopInformationManager.getInstance();
            final SmileyInformation smileyInfo = manager.getSmileyInformation(smileyId);

            if (smileyInfo == null) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View firstLayout = inflater.inflate(R.layout.smiley_buy_not_enough_lanvenor, mainLayout, false);

            showInLayout(mainLayout, firstLayout);

            ImageButton back = (ImageButton) (firstLayout.findViewById(R.id.backButton));
            Button buyButton = (Button) (firstLayout.findViewById(R.id.buyButton));

            back.setOnClickListener(new FinishOnClickListener());
            buyButton.setOnClickListener(new FinishOnClickListener());

            ((TextView) (firstLayout.findViewById(R.id.userKnuddel))).setText(PriceFormatter.formatLanvenor(curAmount));
            ((TextView) (firstLayout.findViewById(R.id.buyButton))).setText(PriceFormatter.formatCurrency(smileyInfo.getcPrice()));

            ((TextView) (firstLayout.findViewById(R.id.smileyKnuddelPrice))).setText(PriceFormatter.formatLanvenor(priceKnuddel));
            ((TextView) (firstLayout.findViewById(R.id.totalNeededKnuddel))).setText(PriceFormatter.formatLanvenor(priceKnuddel - curAmount));

            // This is the same view as buyButton, so this listener replaces the
            // FinishOnClickListener set above and a tap starts the currency buy.
            Button speichern = (Button) (firstLayout.findViewById(R.id.buyButton));
            speichern.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Above the payment limit, only the limit notice appears. Otherwise a currency
                    // buy starts, and a new transaction with -1 ids, in ConfirmBuying with type
                    // NotEnoughLanvenor, becomes pendingTransaction so that a later SUCCESS
                    // records its phase there.
                    if (priceEuro > KApplication.getFeedbackData().getPaymentLimit()) {
                        SmileyDetailFragment.showLimitReached(BuySmileyDialogActivity.this);
                    } else {
                        isCurrencyBuy = true;
                        manager.startBuyForCurrency(smileyId);
                        showLoading();
                        SmileyShopTransaction trans = new SmileyShopTransaction(-1, (short) -1, -1, -1);
                        trans.setBuyPhase(BuyPhase.ConfirmBuying);
                        trans.setBuyType(BuyType.NotEnoughLanvenor);

                        pendingTransaction = trans;
                    }
                }
            });
        }
    }

    /**
     * Shows the slot-full screen, where the user either confirms a smiley to give up or pays with
     * currency for the smiley plus a slot. An id of -1 means the status flagged TradeSmileyMissing
     * and shows an error note. An id of -1 or 0 proposes the cheapest own smiley, and a positive
     * id shows that chosen smiley.
     */
    private void showSmileyReplacement(final long transactionId, final short reeplacementId) {
        FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);

        if (mainLayout != null) {

            final boolean findReeplacement = reeplacementId == -1;
            final SmileyShopInformationManager smileyShopInformationManager = SmileyShopInformationManager.getInstance();

            final SmileyShopTransaction trans = smileyShopInformationManager.getTransaction(transactionId);

            // Phase and type are set only on the first display, so a NeedSlotReplaceWithCustom
            // type set by onActivityResult survives the redisplay.
            if (trans != null && trans.getBuyPhase() != BuyPhase.SelectReplacement) {
                trans.setBuyPhase(BuyPhase.SelectReplacement);
                trans.setBuyType(BuyType.NeedSlotReplaceWithDefault);
            }

            // get the UIParts
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View replaceSmiley = inflater.inflate(R.layout.smiley_buy_fourth_layout, mainLayout, false);

            showInLayout(mainLayout, replaceSmiley);

            String replacement;
            final short replacementSmileyId;

            // For example, a SELECT_TRADE_SMILEY status without TradeSmileyMissing passes 0 and
            // lands here; with it, -1 lands here too and the error note is also shown below.
            if (reeplacementId <= 0) {
                SmileyInformation cheapest = SmileyShopInformationManager.getCheapestKPriceSmiley(smileyShopInformationManager.getOwnSmileys(false), smileyId);


                if (cheapest != null) {
                    replacement = cheapest.getImage();
                    // The proposed smiley becomes the transaction's trade smiley, so a later pick
                    // in the picker can be compared with it.
                    if (trans != null)
                        trans.setTradeSmiley(cheapest.id);

                    SmileyViewUtils.setSmiley(((TextView) mainLayout.findViewById(R.id.imageLabel)), replacement);
                    replacementSmileyId = cheapest.getId();
                } else {
                    // With no own smiley to offer, the proposal is hidden and the id stays 0 or
                    // -1, so the confirm button sends no replacement.
                    mainLayout.findViewById(R.id.cheapestWrapper).setVisibility(View.GONE);
                    replacementSmileyId = reeplacementId;
                }

            } else {
                replacementSmileyId = reeplacementId;
                // A positive id must be known to the manager, because its image is read directly.
                replacement = SmileyShopInformationManager.getInstance().getSmileyInformation(reeplacementId).getImage();

                SmileyViewUtils.setSmiley(((TextView) mainLayout.findViewById(R.id.imageLabel)), replacement);
            }

            if (findReeplacement) {
                mainLayout.findViewById(R.id.cheapestSmileyError).setVisibility(View.VISIBLE);
            }

            ImageButton backPressed = (ImageButton) (mainLayout.findViewById(R.id.backButton));
            View replacementLayout = mainLayout.findViewById(R.id.replacementLayout);
            Button buyButton = (Button) (mainLayout.findViewById(R.id.buyButton));

            // The currency option is priced from smileyInformation, the smiley this dialog was
            // opened for, not from the replacement.
            buyButton.setText(PriceFormatter.formatCurrency(smileyInformation.getcPrice()));

            backPressed.setOnClickListener(new FinishOnClickListener());
            // Tapping the proposal opens the picker; its result returns through onActivityResult,
            // which calls this method again with the picked id.
            replacementLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickTradeSmiley(transactionId);
                }
            });
            buyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same limit check as the not-enough screen. On a buy, the
                    // transaction moves to ConfirmBuying as NeedSlotBuySmileyAndSlot and becomes
                    // pendingTransaction, which is null if the manager had no transaction for the
                    // id.
                    if (smileyInformation.getcPrice() > KApplication.getFeedbackData().getPaymentLimit()) {
                        SmileyDetailFragment.showLimitReached(BuySmileyDialogActivity.this);
                    }
                    else {
                        isCurrencyBuy = true;
                        smileyShopInformationManager.startBuyForCurrency(smileyId);
                        showLoading();
                        if (trans != null) {
                            trans.setBuyPhase(BuyPhase.ConfirmBuying);
                            trans.setBuyType(BuyType.NeedSlotBuySmileyAndSlot);
                            BuyState.saveTransaction(trans);
                        }

                        pendingTransaction = trans;
                    }
                }
            });

            Button confirmButton = (Button) mainLayout.findViewById(R.id.confirmReplacement);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceCommunication comm = KApplication.getInstance().getConnectionManager();

                    // The replacement is sent only for a positive id over a connected connection.
                    // Loading below happens in every case, saving when the manager holds the
                    // transaction.
                    if (replacementSmileyId > 0 && comm.isConnected()) {
                        ProtocolMessage rMsg = comm.createMessage("=5UgCB");
                        rMsg.putShort("jr3BgA", replacementSmileyId);
                        rMsg.putLong("buEJmA", transactionId);
                        comm.send(rMsg);
                    }

                    showLoading();

                    if (trans != null)
                        BuyState.saveTransaction(trans);
                }
            });
        }
    }

    /**
     * Shows a title and a message with an OK button that closes the dialog; it serves server
     * errors and the fixed own-offer and sold-out texts.
     */
    private void showError(String title, String message) {
        FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);
        if (mainLayout != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View firstLayout = inflater.inflate(R.layout.smiley_platz_error_layout, mainLayout, false);
            showInLayout(mainLayout, firstLayout);

            Button okButton = (Button) firstLayout.findViewById(R.id.okButton);
            TextView titleView = (TextView) (firstLayout.findViewById(R.id.title_label));
            TextView messageView = (TextView) (firstLayout.findViewById(R.id.infoText));

            okButton.setOnClickListener(new FinishOnClickListener());
            titleView.setText(title);
            messageView.setText(message);
        }
    }

    /**
     * Shows the slot success screen on the same layout as a bought smiley. A count above 1 picks
     * the plural text with $NUMBER replaced, so 4 puts "4" into it; 1 or less uses the single text
     * unchanged. The image belongs to TAUSCHSMILEY_ID, which must be known to the manager.
     */
    private void showPlatzBought(int count) {
        FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);

        if (mainLayout != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View firstLayout = inflater.inflate(R.layout.smiley_platz_bought_layout, mainLayout, false);

            showInLayout(mainLayout, firstLayout);

            TextView txtCount = (TextView) firstLayout.findViewById(R.id.txtSlotCount);
            String text = getResources().getString(count > 1 ? R.string.slots_bought_mult : R.string.slots_bought_single);
            txtCount.setText(count > 1 ? text.replace("$NUMBER", Integer.toString(count)) : text);

            SmileyInformation sInfo = SmileyShopInformationManager.getInstance().getSmileyInformation(SmileyShopInformationManager.TAUSCHSMILEY_ID);
            SmileyViewUtils.setSmileyScaled(((TextView) mainLayout.findViewById(R.id.imageLabel)), sInfo.image, 2.5f);

            Button continueButton = (Button) mainLayout.findViewById(R.id.speichern);
            continueButton.setOnClickListener(new FinishOnClickListener());
        }
    }

    /**
     * Click listener that closes the dialog, shared by the back, OK and continue buttons of the
     * screens.
     */
    public class FinishOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Static, so other screens can attach it: a tap opens this dialog as a slot buy of the given
     * size, using fade-in and fade-out animations.
     */
    public static class SlotBuyOnClickListener implements OnClickListener {
        private final SlotCount slotCount;
        private Activity activity;

        public SlotBuyOnClickListener(Activity activity, SlotCount type) {
            slotCount = type;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = createSlotBuyIntent(slotCount);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * The currency intent and the Knuddel intent differ only in the isCurrencyBuy extra; the
     * SmileyID extra is what routes onCreate to initSmileyBuy.
     */
    public static Intent createCurrencyBuyIntent(short smileyId, String CallingCategory) {
        Intent buyDialog = new Intent(KApplication.getInstance().getApplicationContext(), BuySmileyDialogActivity.class);

        buyDialog.putExtra("SmileyID", smileyId);
        buyDialog.putExtra("isCurrencyBuy", true);
        buyDialog.putExtra("CallingCategory", CallingCategory);

        return buyDialog;
    }

    public static Intent createKnuddelBuyIntent(short smileyId, String CallingCategory) {
        Intent buyDialog = new Intent(KApplication.getInstance().getApplicationContext(), BuySmileyDialogActivity.class);

        buyDialog.putExtra("SmileyID", smileyId);
        buyDialog.putExtra("isCurrencyBuy", false);
        buyDialog.putExtra("CallingCategory", CallingCategory);


        return buyDialog;
    }

    /**
     * The IsSlotBuy extra routes onCreate to initSlotBuy; SlotCount travels as a Serializable
     * enum.
     */
    public static Intent createSlotBuyIntent(SlotCount slotCount) {
        Intent buyDialog = new Intent(KApplication.getInstance().getApplicationContext(), BuySmileyDialogActivity.class);

        buyDialog.putExtra("IsSlotBuy", true);
        buyDialog.putExtra("SlotCount", slotCount);

        return buyDialog;
    }

    /**
     * Message types this receiver asks for; they are the two types processReceived handles.
     */
    @Override
    public Collection<String> getReceiveWishes() {
        return (Arrays.asList("7C8Cs", "JJ_0h"));
    }

    /**
     * Reads the slot package and starts its purchase. Without a SlotCount extra nothing starts and
     * the loading layout stays.
     */
    private void initSlotBuy(Bundle savedInstanceState) {
        slotCount = (SlotCount) getIntent().getExtras().get("SlotCount");
        String slotKey = slotCount == null ? null : slotCount.slotKey;
        if (slotKey != null) {
            PurchaseHelper.startPurchase(KApplication.getInstance(), slotKey, this);
        }
    }

    @Override
    public boolean processAfterOthers() {
        return false;
    }

    /**
     * Registers for shop callbacks before any buy starts, so the manager's answer reaches
     * smileyBuyCallback. The unchecked cast relies on onSaveInstanceState having stored
     * buyStatuses under the same key.
     */
    private void initSmileyBuy(Bundle savedInstanceState) {
        smileyId = getIntent().getExtras().getShort("SmileyID");
        smileyInformation = SmileyShopInformationManager.getInstance().getSmileyInformation(smileyId);
        isCurrencyBuy = getIntent().getExtras().getBoolean("isCurrencyBuy");

        SmileyShopInformationManager smileyShopInformationManager = SmileyShopInformationManager.getInstance();
        smileyShopInformationManager.registerSmileyShopUpdateCallback(this);

        // After recreation, saved statuses are replayed instead of starting a new buy, so no
        // second buy request is sent; a buy still without an answer is asked again.
        if (savedInstanceState != null && savedInstanceState.getSerializable("stati") != null) {
            buyStatuses = (Collection<BuyStatusInformation>) savedInstanceState.getSerializable("stati");
            smileyBuyCallback(buyStatuses);
        } else {
            if (isCurrencyBuy) {
                smileyShopInformationManager.startBuyForCurrency(smileyId);
            } else {
                smileyShopInformationManager.startBuyForLanvenor(smileyId);
            }
        }
    }

    @Override
    public boolean removeMe() {
        return false;
    }

    /**
     * Opens the picker for this transaction; its result comes back under
     * PICKTRADESMILEY_REQUEST_CODE.
     */
    private void pickTradeSmiley(long transactionId) {
        Intent pickTradeSmiley = ActivityPickTradeSmiley.createPickTradeSmileyIntent(transactionId);
        startActivityForResult(pickTradeSmiley, PICKTRADESMILEY_REQUEST_CODE);
    }

    /**
     * Each screen removes all views in the frame before adding itself, so only the latest screen
     * is visible.
     */
    public void showInLayout(FrameLayout mainLayout, View screenView) {
        mainLayout.removeAllViews();
        mainLayout.addView(screenView);
    }

    /**
     * Dismiss and cancel requests both close the dialog.
     */
    @Override
    public void onDismissRequested() {
        finish();
    }

    /**
     * Closes the dialog when a touch goes down outside the decor view's hit rectangle; the event
     * is still passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                finish();
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCancelRequested() {
        finish();
    }

    /**
     * Handles the two message types named in getReceiveWishes. View changes are posted to
     * mainLayout so they run from the UI thread's queue.
     */
    @Override
    public void processReceived(final ProtocolMessage pmsg) {
        // A slot confirmation shows how many slots were bought and tracks the purchase; without
        // mainLayout both steps are skipped.
        if (pmsg.isType("JJ_0h")) {
            final int platzCount = pmsg.getInt("ZkbqCC");

            FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);
            if (mainLayout != null) {
                mainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        showPlatzBought(platzCount);
                    }
                });

                KApplication.getEventTracker().trackSlotPurchase(platzCount);
            }
        } else if (pmsg.isType("7C8Cs")) {
            String user = pmsg.getString("S9+PpB");
            String taId = pmsg.getString("TEaC3A");
            final String orderId = pmsg.getString("IkB3HC");


            if (NickUtils.isOwnNick(user)) {
                PurchaseHelper.storeOrder(orderId, this);
                PurchaseHelper.startPayment(this, orderId, taId, true);

                if (KApplication.getInstance().getBillingHelper().isBillingSupported()) {
                    BuyState.pendingOrderId = orderId;
                } else {
                    KApplication.getEventTracker().trackEvent("User-Function", "ShopPaymentNotPossible", "", 1L, true);
                }

                final FrameLayout mainLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.mainLayout);

                if (mainLayout != null) {
                    mainLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mainLayout.removeAllViews();
                        }
                    });
                }
            }
        }
    }

    /**
     * Shop updates and detail lists need no screen change here; only buy statuses do.
     */
    @Override
    public void handleUpdate(Set<UpdateType> updateType) {
    }

    @Override
    public void smileyDetailCallback(List<SmileyDetail> detailList) {
    }

    /**
     * Handles each status in order. Since every screen replaces the previous one, the last status
     * that shows a screen decides what stays visible.
     */
    @Override
    public void smileyBuyCallback(Collection<BuyStatusInformation> statusUpdate) {
        buyStatuses = statusUpdate;

        for (BuyStatusInformation smileyStatus : buyStatuses) {
            final SmileyShopTransaction transaction = SmileyShopInformationManager.getInstance().getTransaction(smileyStatus.transactionID);

            switch (smileyStatus.status) {
                case ERROR:
                    // A TanError status closes the dialog after a toast; any other error shows the
                    // status's Title and Message.
                    if (smileyStatus.keyValues.containsKey("TanError")) {
                        ToastHelper.showToast(KApplication.getInstance(), "Fehler mit TanSystem", Toast.LENGTH_LONG);
                        finish();
                    } else {
                        showError(smileyStatus.keyValues.get("Title"), smileyStatus.keyValues.get("Message"));
                    }
                    break;

                case SUCCESS:
                    // The success phase goes on pendingTransaction when the user switched to
                    // currency, otherwise on the manager's transaction. notifySuccess uses only
                    // the manager's transaction and is skipped without it.
                    if (pendingTransaction != null) {
                        pendingTransaction.setBuyPhase(BuyPhase.SuccessBuying);
                        BuyState.saveTransaction(pendingTransaction);

                    } else if (transaction != null) {
                        transaction.setBuyPhase(BuyPhase.SuccessBuying);
                        BuyState.saveTransaction(transaction);
                    }

                    if (transaction != null) {
                        BuyState.notifySuccess(transaction, callingCategory);
                    }

                    showBoughtSmiley(smileyStatus.smileyID);

                    break;

                case SELECT_TRADE_SMILEY:
                    // TradeSmileyMissing turns into id -1, which shows the error note on the
                    // replacement screen; otherwise 0 proposes the cheapest own smiley.
                    boolean showDefault = smileyStatus.keyValues.containsKey("TradeSmileyMissing");

                    if (transaction != null && transaction.getBuyPhase() == BuyPhase.Nothing) {
                        transaction.setBuyPhase(BuyPhase.StartBuying);
                        transaction.setBuyType(BuyType.NeedSlot);
                        BuyState.saveTransaction(transaction);
                    }

                    showSmileyReplacement(smileyStatus.transactionID, showDefault ? (short) -1 : 0);
                    break;

                case NOT_ENOUGH_LANVENOR:
                    // The three amounts arrive as strings in keyValues and must parse as ints.
                    int knuddelPrice = Integer.parseInt(smileyStatus.keyValues.get("PriceKnuddelCents"));
                    int euroPrice = Integer.parseInt(smileyStatus.keyValues.get("PriceEuroCents"));
                    int userLanvenor = Integer.parseInt(smileyStatus.keyValues.get("UserKnuddelCents"));

                    if (transaction != null && transaction.getBuyPhase() == BuyPhase.Nothing) {
                        transaction.setBuyPhase(BuyPhase.StartBuying);
                        transaction.setBuyType(BuyType.NotEnoughLanvenor);
                        BuyState.saveTransaction(transaction);
                    } else if (transaction == null) {
                        // If the manager has no transaction for this id, a new one is saved so the
                        // NotEnoughLanvenor phase is still recorded.
                        final SmileyShopTransaction newTransaction = new SmileyShopTransaction(-1, (short) -1, -1, -1);
                        newTransaction.setBuyPhase(BuyPhase.StartBuying);
                        newTransaction.setBuyType(BuyType.NotEnoughLanvenor);

                        BuyState.saveTransaction(newTransaction);
                    }

                    showNotEnoughLanvenor(knuddelPrice, euroPrice, userLanvenor, smileyStatus.smileyID);

                    break;
                case CONFIRM_BUY:
                    showConfirmBuy(smileyStatus);
                    break;
                // These two cases show fixed texts from resources; any status not listed in this
                // switch is ignored.
                case CANT_BUY_OWN_OFFER:
                    showError(getResources().getString(R.string.cannot_buy_own_offer_title), getResources().getString(R.string.cannot_buy_own_offer_message));
                    break;
                case SOLD_OUT:
                    showError(getResources().getString(R.string.sold_out_title), getResources().getString(R.string.sold_out_message));
                    break;
            }
        }
    }

    /**
     * The billing helper sees every result first, and any exception it throws is swallowed; picker
     * results are handled after it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            KApplication.getInstance().getBillingHelper().handleActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            // ignored
        }

        if (requestCode == PICKTRADESMILEY_REQUEST_CODE) {
            // Result 1 carries a picked smiley. A pick that differs from the stored trade smiley
            // marks the buy NeedSlotReplaceWithCustom; picking 42 over a proposed 17, for example,
            // switches the type. Then the screen is shown again with the picked id.
            if (resultCode == 1) {
                short selectedId = data.getShortExtra("smileyId", (short) 0);
                long transactionId = data.getLongExtra("TransactionID", 0);

                SmileyShopTransaction trans = SmileyShopInformationManager.getInstance().getTransaction(transactionId);

                if (trans != null) {
                    if (trans.getTradeSmiley() != selectedId) {
                        trans.setBuyType(BuyType.NeedSlotReplaceWithCustom);
                    }

                    trans.setTradeSmiley(selectedId);
                }

                showSmileyReplacement(transactionId, selectedId);

            } else if (resultCode == 2) {
                long transactionId = data.getLongExtra("TransactionID", 0);

                SmileyShopTransaction trans = SmileyShopInformationManager.getInstance().getTransaction(transactionId);

                if (trans != null) {
                    showSmileyReplacement(trans.id, trans.getTradeSmiley());
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * requestWindowFeature must come before setContentView. The loading layout shows at once. A
     * slot buy takes priority over a smiley buy, and an intent with neither extra closes the
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smiley_buy_second_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey("CallingCategory")) {
                callingCategory = intent.getExtras().getString("CallingCategory");
            }

            if (intent.getExtras().containsKey("IsSlotBuy")) {
                initSlotBuy(savedInstanceState);
                return;
            } else if (intent.getExtras().containsKey("SmileyID")) {
                initSmileyBuy(savedInstanceState);
                return;
            }
        }

        finish();
    }

    /**
     * Undoes the three registrations made in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        KApplication.getInstance().clearActivityIfCurrent(this);

        KApplication.getInstance().getConnectionManager().removeListener(this);

        SmileyShopInformationManager smileyShopInformationManager = SmileyShopInformationManager.getInstance();
        smileyShopInformationManager.removeSmileyShipUpdateCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        KApplication.getInstance().setCurrentActivity(this);

        KApplication.getInstance().getConnectionManager().addListener(this);

        SmileyShopInformationManager smileyShopInformationManager = SmileyShopInformationManager.getInstance();
        smileyShopInformationManager.registerSmileyShopUpdateCallback(this);
    }

    /**
     * Stores the latest statuses. A null collection is stored as null, which initSmileyBuy treats
     * as no saved state and so starts a fresh buy.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("stati", (Serializable) buyStatuses);
        super.onSaveInstanceState(outState);
    }

    /**
     * Logs the happy moment whenever the dialog stops after a smiley success screen has been
     * shown.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (boughtSmileyTrackingName != null)
            KApplication.logHappyMoment(boughtSmileyTrackingName);
    }

    /**
     * Connection state changes need no reaction here; the screens change only on shop statuses and
     * received messages.
     */
    @Override
    public void connectionConnected() {
    }

    @Override
    public void connectionLoggedIn() {
    }

    @Override
    public void connectionOffline() {
    }

    @Override
    public void connectionServiceAvailable() {
    }

    @Override
    public void connectionNoInternet() {
    }
}

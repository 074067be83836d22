/*
 * Builds Branch commerce and registration events from caller-supplied strings and sends each one
 * with logEvent on the given Context. Every track method creates a fresh BranchEvent from one of
 * the standard event fields and sets its standard fields. Every method except registration also
 * attaches one BranchUniversalObject whose ContentMetadata marks the product as software, with the
 * product id as SKU. Caller values are also copied into custom data properties under the fixed key
 * strings below, so each event type reports them under the same names. The user name comes from
 * the shared static AppConstants.currentUserName, which other code must set before these calls for
 * it to be included.
 */
package com.calnevo.horoscope.network;

import android.content.Context;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchContentSchema;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.CurrencyType;
import io.branch.referral.util.ProductCategory;

public class AnalyticsEventsKt {

    /**
     * Standard Branch event types used by the track methods; each call builds a new BranchEvent
     * from one of them, so these fields hold no per-event state.
     */
    private static BRANCH_STANDARD_EVENT initiatePurchaseEvent = BRANCH_STANDARD_EVENT.INITIATE_PURCHASE;
    private static BRANCH_STANDARD_EVENT purchaseEvent = BRANCH_STANDARD_EVENT.PURCHASE;
    private static BRANCH_STANDARD_EVENT viewItemEvent = BRANCH_STANDARD_EVENT.VIEW_ITEM;
    private static BRANCH_STANDARD_EVENT registrationEvent =  BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION;
    private static BRANCH_STANDARD_EVENT addPaymentInfoEvent =  BRANCH_STANDARD_EVENT.ADD_PAYMENT_INFO;


    /**
     * Custom data property names; anything reading the logged events depends on these exact
     * spellings, including the capitalised Email and the space in Contact Number.
     */
    private static String subTypeKey = "subType";
    private static String transactionIdKey = "transactionId";
    private static String screenKey = "screen";
    private static String languageKey = "language";
    private static String productIdKey = "productId";
    private static String priceKey = "price";
    private static String userNameKey = "userName";
    private static String emailKey = "Email";
    private static String contactNumberKey = "Contact Number";
    private static String paymentGatewayKey = "paymentGateway";

    /**
     * Fixed description text for the initiate-purchase event, set after the screen-based
     * description.
     */
    private static String paymentInitiatedEvent = "payment initiated";



    /**
     * Sends an INITIATE_PURCHASE event whose revenue and content price are both parsed from price,
     * in INR. The price must be a decimal string such as "999" or "19.99": a null value throws
     * NullPointerException and text with a currency sign throws NumberFormatException before
     * anything is logged. The product id serves as transaction id, product name and SKU, and the
     * payment gateway as affiliation and brand.
     */
    public static void trackInitiatePurchase(Context context, String screen,String productId,String paymentGateway,String price,String language, String Email, String contactNumber) {
        BranchEvent initiatePurchaseEventBuilder = new BranchEvent(initiatePurchaseEvent);
        initiatePurchaseEventBuilder.setTransactionID(productId);
        initiatePurchaseEventBuilder.setRevenue(Double.parseDouble(price));
        initiatePurchaseEventBuilder.setCurrency(CurrencyType.INR);
        initiatePurchaseEventBuilder.setAffiliation(paymentGateway);
        initiatePurchaseEventBuilder.setDescription(screen);
        BranchUniversalObject contentItem = new BranchUniversalObject();
        contentItem.setTitle(screen);
        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.setPrice(Double.parseDouble(price), CurrencyType.INR);
        contentMetadata.setProductCategory(ProductCategory.SOFTWARE);
        contentMetadata.setProductName(productId);
        contentMetadata.setProductBrand(paymentGateway);
        contentMetadata.setSku(productId);
        contentMetadata.setContentSchema(BranchContentSchema.COMMERCE_PRODUCT);
        contentItem.setContentMetadata(contentMetadata);
        initiatePurchaseEventBuilder.addContentItems(contentItem);
        initiatePurchaseEventBuilder.addCustomDataProperty(screenKey, screen);
        initiatePurchaseEventBuilder.addCustomDataProperty(productIdKey,productId);
        initiatePurchaseEventBuilder.addCustomDataProperty(paymentGatewayKey,paymentGateway);
        initiatePurchaseEventBuilder.addCustomDataProperty(priceKey,price);
        initiatePurchaseEventBuilder.addCustomDataProperty(languageKey,language);
        initiatePurchaseEventBuilder.addCustomDataProperty(emailKey,Email);
        initiatePurchaseEventBuilder.addCustomDataProperty(contactNumberKey,contactNumber);
        // The user name is attached only when AppConstants.currentUserName is non-empty; it starts
        // as an empty string, so until it is set this property is left out rather than sent empty.
        if(!AppConstants.currentUserName.equals(""))
            initiatePurchaseEventBuilder.addCustomDataProperty(userNameKey,AppConstants.currentUserName);
        // Second description call: it follows setDescription(screen), so the event goes out with
        // the fixed payment initiated text instead of the screen name.
        initiatePurchaseEventBuilder.setDescription(paymentInitiatedEvent);
        initiatePurchaseEventBuilder.logEvent(context);
    }

    /**
     * Sends a PURCHASE event with currency INR but no revenue value; the subscription type,
     * transaction id, email and contact number go only into custom data properties, and the
     * product id is the content SKU.
     */
    public static void trackPurchase(Context context, String subType, String screen, String Email, String contactNumber, String transactionId, String Language,String productId) {
        BranchEvent purchaseEventBuilder = new BranchEvent(purchaseEvent);
        purchaseEventBuilder.setCurrency(CurrencyType.INR);
        purchaseEventBuilder.setDescription(screen);
        BranchUniversalObject contentItem = new BranchUniversalObject();
        contentItem.setTitle(screen);
        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.setProductCategory(ProductCategory.SOFTWARE);
        contentMetadata.setSku(productId);
        contentMetadata.setContentSchema(BranchContentSchema.COMMERCE_PRODUCT);
        contentItem.setContentMetadata(contentMetadata);
        purchaseEventBuilder.addContentItems(contentItem);
        purchaseEventBuilder.addCustomDataProperty(screenKey, screen);
        purchaseEventBuilder.addCustomDataProperty(subTypeKey, subType);
        purchaseEventBuilder.addCustomDataProperty(languageKey,Language);
        if(!AppConstants.currentUserName.equals(""))
            purchaseEventBuilder.addCustomDataProperty(userNameKey,AppConstants.currentUserName);
        purchaseEventBuilder.addCustomDataProperty(productIdKey,productId);
        purchaseEventBuilder.addCustomDataProperty(emailKey,Email);
        purchaseEventBuilder.addCustomDataProperty(contactNumberKey,contactNumber);
        purchaseEventBuilder.addCustomDataProperty(transactionIdKey,transactionId);
        purchaseEventBuilder.logEvent(context);
    }

    /**
     * Builds and logs the same PURCHASE event as trackPurchase, property for property, from the
     * same arguments.
     */
    public static void trackPurchaseAlt(Context context, String subType, String screen, String Email, String contactNumber, String transactionId, String Language,String productId) {
        BranchEvent purchaseEventBuilder = new BranchEvent(purchaseEvent);
        purchaseEventBuilder.setCurrency(CurrencyType.INR);
        purchaseEventBuilder.setDescription(screen);
        BranchUniversalObject contentItem = new BranchUniversalObject();
        contentItem.setTitle(screen);
        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.setProductCategory(ProductCategory.SOFTWARE);
        contentMetadata.setSku(productId);
        contentMetadata.setContentSchema(BranchContentSchema.COMMERCE_PRODUCT);
        contentItem.setContentMetadata(contentMetadata);
        purchaseEventBuilder.addContentItems(contentItem);
        purchaseEventBuilder.addCustomDataProperty(screenKey, screen);
        purchaseEventBuilder.addCustomDataProperty(subTypeKey, subType);
        purchaseEventBuilder.addCustomDataProperty(languageKey,Language);
        if(!AppConstants.currentUserName.equals(""))
            purchaseEventBuilder.addCustomDataProperty(userNameKey,AppConstants.currentUserName);
        purchaseEventBuilder.addCustomDataProperty(productIdKey,productId);
        purchaseEventBuilder.addCustomDataProperty(emailKey,Email);
        purchaseEventBuilder.addCustomDataProperty(contactNumberKey,contactNumber);
        purchaseEventBuilder.addCustomDataProperty(transactionIdKey,transactionId);
        purchaseEventBuilder.logEvent(context);
    }

    /**
     * Sends a COMPLETE_REGISTRATION event with no content item; the source is carried in the
     * search query field, and USER_KEY is stored under the userName property directly rather than
     * read from AppConstants.
     */
    public static void trackRegistration(Context context,String screen, String source, String language, String USER_KEY) {
        BranchEvent registrationEventBuilder = new BranchEvent(registrationEvent);
        registrationEventBuilder.setDescription(screen);
        registrationEventBuilder.setSearchQuery(source);
        registrationEventBuilder.addCustomDataProperty(languageKey,language);
        registrationEventBuilder.addCustomDataProperty(userNameKey,USER_KEY);
        registrationEventBuilder.logEvent(context);
    }

    /**
     * Sends a VIEW_ITEM event with no price or currency; the product id fills transaction id,
     * product name, SKU and the productId property.
     */
    public static void trackViewItem(Context context, String screen, String productId, String Language) {
        BranchEvent viewItemEventBuilder = new BranchEvent(viewItemEvent);
        viewItemEventBuilder.setTransactionID(productId);
        viewItemEventBuilder.setDescription(screen);
        BranchUniversalObject contentItem = new BranchUniversalObject();
        contentItem.setTitle(screen);
        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.setProductCategory(ProductCategory.SOFTWARE);
        contentMetadata.setProductName(productId);
        contentMetadata.setSku(productId);
        contentMetadata.setContentSchema(BranchContentSchema.COMMERCE_PRODUCT);
        contentItem.setContentMetadata(contentMetadata);
        viewItemEventBuilder.addContentItems(contentItem);
        viewItemEventBuilder.addCustomDataProperty(screenKey, screen);
        viewItemEventBuilder.addCustomDataProperty(productIdKey, productId);
        viewItemEventBuilder.addCustomDataProperty(languageKey,Language);
        if(!AppConstants.currentUserName.equals(""))
            viewItemEventBuilder.addCustomDataProperty(userNameKey,AppConstants.currentUserName);
        viewItemEventBuilder.logEvent(context);
    }

}

package com.calnevo.horoscope.network;

import android.content.Context;

/**
 * Each method builds one event, fills it and sends it through the builder's call that takes the
 * Context; all share the key names below.
 */
public class AnalyticsEventsKt {

    private static j.a.b.s0.a_2 initiatePurchaseEvent = j.a.b.s0.a_2.INITIATE_PURCHASE;
    private static j.a.b.s0.a_2 purchaseEvent = j.a.b.s0.a_2.PURCHASE;
    private static j.a.b.s0.a_2 viewItemEvent = j.a.b.s0.a_2.VIEW_ITEM;
    private static j.a.b.s0.a_2 registrationEvent =  j.a.b.s0.a_2.COMPLETE_REGISTRATION;
    private static j.a.b.s0.a_2 addPaymentInfoEvent =  j.a.b.s0.a_2.ADD_PAYMENT_INFO;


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

    private static String paymentInitiatedEvent = "payment initiated";



    /**
     * The price arrives as text and goes through Double.parseDouble, so a null price throws and a
     * non-numeric one throws NumberFormatException before anything is sent.
     */
    public static void trackInitiatePurchase(Context context, String screen,String productId,String paymentGateway,String price,String language, String Email, String contactNumber) {
        j.a.b.s0.c_2 initiatePurchaseEventBuilder = new j.a.b.s0.c_2(initiatePurchaseEvent);
        initiatePurchaseEventBuilder.k(productId);
        // The parsed price and the INR currency set here describe the event as a whole; the same
        // price is also set on the item and sent again as the raw string under "price".
        initiatePurchaseEventBuilder.o(Double.parseDouble(price));
        initiatePurchaseEventBuilder.l(j.a.b.s0.e_2.INR);
        initiatePurchaseEventBuilder.p(paymentGateway);
        // The screen name goes into this field first, but it is replaced before sending, because
        // the same setter is called again further down.
        initiatePurchaseEventBuilder.n(screen);
        j.a.a.a_2 itemList = new j.a.a.a_2();
        itemList.e(screen);
        j.a.b.s0.d_2 ecommerceItem = new j.a.b.s0.d_2();
        ecommerceItem.c(Double.parseDouble(price), j.a.b.s0.e_2.INR);
        ecommerceItem.d(j.a.b.s0.f_2.SOFTWARE);
        ecommerceItem.e(productId);
        ecommerceItem.f(paymentGateway);
        ecommerceItem.g(productId);
        ecommerceItem.b(j.a.b.s0.b_2.COMMERCE_PRODUCT);
        itemList.d(ecommerceItem);
        initiatePurchaseEventBuilder.f(itemList);
        initiatePurchaseEventBuilder.g(screenKey, screen);
        initiatePurchaseEventBuilder.g(productIdKey,productId);
        initiatePurchaseEventBuilder.g(paymentGatewayKey,paymentGateway);
        initiatePurchaseEventBuilder.g(priceKey,price);
        initiatePurchaseEventBuilder.g(languageKey,language);
        initiatePurchaseEventBuilder.g(emailKey,Email);
        initiatePurchaseEventBuilder.g(contactNumberKey,contactNumber);
        // The user name is added only when AppConstants.currentUserName is not empty. It is
        // compared by equals, so a null name would throw here.
        if(!AppConstants.currentUserName.equals(""))
            initiatePurchaseEventBuilder.g(userNameKey,AppConstants.currentUserName);
        // This second call overwrites the screen name set earlier, so the event goes out carrying
        // the fixed "payment initiated" text in that field.
        initiatePurchaseEventBuilder.n(paymentInitiatedEvent);
        initiatePurchaseEventBuilder.j(context);
    }

    /**
     * No price is set on this event or its item; only the INR currency is given. The screen name
     * stays in the field because nothing overwrites it.
     */
    public static void trackPurchase(Context context, String subType, String screen, String Email, String contactNumber, String transactionId, String Language,String productId) {
        j.a.b.s0.c_2 purchaseEventBuilder = new j.a.b.s0.c_2(purchaseEvent);
        purchaseEventBuilder.l(j.a.b.s0.e_2.INR);
        purchaseEventBuilder.n(screen);
        j.a.a.a_2 itemList = new j.a.a.a_2();
        itemList.e(screen);
        j.a.b.s0.d_2 ecommerceItem = new j.a.b.s0.d_2();
        ecommerceItem.d(j.a.b.s0.f_2.SOFTWARE);
        ecommerceItem.g(productId);
        ecommerceItem.b(j.a.b.s0.b_2.COMMERCE_PRODUCT);
        itemList.d(ecommerceItem);
        purchaseEventBuilder.f(itemList);
        purchaseEventBuilder.g(screenKey, screen);
        purchaseEventBuilder.g(subTypeKey, subType);
        purchaseEventBuilder.g(languageKey,Language);
        if(!AppConstants.currentUserName.equals(""))
            purchaseEventBuilder.g(userNameKey,AppConstants.currentUserName);
        purchaseEventBuilder.g(productIdKey,productId);
        purchaseEventBuilder.g(emailKey,Email);
        purchaseEventBuilder.g(contactNumberKey,contactNumber);
        purchaseEventBuilder.g(transactionIdKey,transactionId);
        purchaseEventBuilder.j(context);
    }

    /**
     * This does exactly the same work as trackPurchase, field for field, so a change to one should
     * be made to both.
     */
    public static void trackPurchaseAlt(Context context, String subType, String screen, String Email, String contactNumber, String transactionId, String Language,String productId) {
        j.a.b.s0.c_2 purchaseEventBuilder = new j.a.b.s0.c_2(purchaseEvent);
        purchaseEventBuilder.l(j.a.b.s0.e_2.INR);
        purchaseEventBuilder.n(screen);
        j.a.a.a_2 itemList = new j.a.a.a_2();
        itemList.e(screen);
        j.a.b.s0.d_2 ecommerceItem = new j.a.b.s0.d_2();
        ecommerceItem.d(j.a.b.s0.f_2.SOFTWARE);
        ecommerceItem.g(productId);
        ecommerceItem.b(j.a.b.s0.b_2.COMMERCE_PRODUCT);
        itemList.d(ecommerceItem);
        purchaseEventBuilder.f(itemList);
        purchaseEventBuilder.g(screenKey, screen);
        purchaseEventBuilder.g(subTypeKey, subType);
        purchaseEventBuilder.g(languageKey,Language);
        if(!AppConstants.currentUserName.equals(""))
            purchaseEventBuilder.g(userNameKey,AppConstants.currentUserName);
        purchaseEventBuilder.g(productIdKey,productId);
        purchaseEventBuilder.g(emailKey,Email);
        purchaseEventBuilder.g(contactNumberKey,contactNumber);
        purchaseEventBuilder.g(transactionIdKey,transactionId);
        purchaseEventBuilder.j(context);
    }

    /**
     * This event has no item list. The caller's USER_KEY is always sent as the user name, whether
     * or not AppConstants.currentUserName is set.
     */
    public static void trackRegistration(Context context,String screen, String source, String language, String USER_KEY) {
        j.a.b.s0.c_2 registrationEventBuilder = new j.a.b.s0.c_2(registrationEvent);
        registrationEventBuilder.n(screen);
        registrationEventBuilder.m(source);
        registrationEventBuilder.g(languageKey,language);
        registrationEventBuilder.g(userNameKey,USER_KEY);
        registrationEventBuilder.j(context);
    }

    /**
     * No price or currency is set; the productId is used for the event and twice on the item.
     */
    public static void trackViewItem(Context context, String screen, String productId, String Language) {
        j.a.b.s0.c_2 viewItemEventBuilder = new j.a.b.s0.c_2(viewItemEvent);
        viewItemEventBuilder.k(productId);
        viewItemEventBuilder.n(screen);
        j.a.a.a_2 itemList = new j.a.a.a_2();
        itemList.e(screen);
        j.a.b.s0.d_2 ecommerceItem = new j.a.b.s0.d_2();
        ecommerceItem.d(j.a.b.s0.f_2.SOFTWARE);
        ecommerceItem.e(productId);
        ecommerceItem.g(productId);
        ecommerceItem.b(j.a.b.s0.b_2.COMMERCE_PRODUCT);
        itemList.d(ecommerceItem);
        viewItemEventBuilder.f(itemList);
        viewItemEventBuilder.g(screenKey, screen);
        viewItemEventBuilder.g(productIdKey, productId);
        viewItemEventBuilder.g(languageKey,Language);
        if(!AppConstants.currentUserName.equals(""))
            viewItemEventBuilder.g(userNameKey,AppConstants.currentUserName);
        viewItemEventBuilder.j(context);
    }

}

/*
 * Holds one plan's values as plain strings, exactly as they were passed to the constructor, plus a
 * mine flag that starts false and changes only through setMine. No value is parsed, checked or
 * converted. Each getter returns one field unchanged, so callers get the same strings, including
 * null or empty ones. Some getter names differ from the fields they read, so a caller must go by
 * the field, not the getter name.
 */
package com.elrino.fighttv;

/**
 * One subscription plan from the plans list. mine is set when the user holds the plan.
 */
public class Subscription {

    /**
     * Amounts, counts, dates and flags are all kept as text, so any number or date logic belongs
     * to whoever reads them.
     */
    String id, title, description, plan, amount, currency, popular_status, no_of_account, expiry_date, user_type, cancelSubscription, oneTime, orderId, plan_detail;
    /**
     * Not set by the constructor, so a new plan reports false until setMine is called.
     */
    boolean mine;

    public Subscription(String id, String title, String description, String plan, String amount, String currency, String popular_status, String no_of_account, String expiry_date, String user_type, String cancelSubscription, String oneTime, String orderId, String plan_detail) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.plan = plan;
        this.amount = amount;
        this.currency = currency;
        this.popular_status = popular_status;
        this.no_of_account = no_of_account;
        this.expiry_date = expiry_date;
        this.user_type = user_type;
        this.cancelSubscription = cancelSubscription;
        this.oneTime = oneTime;
        this.orderId = orderId;
        this.plan_detail = plan_detail;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the plan field; the name speaks of months, but the value is whatever string the plan
     * held.
     */
    public String getMonths() {
        return plan;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Returns popular_status, the plan's popular marker, not whether the user's subscription is
     * active.
     */
    public String getStatus() {
        return popular_status;
    }

    /**
     * Returns no_of_account as given.
     */
    public String getAccounts() {
        return no_of_account;
    }

    public String getExpires() {
        return expiry_date;
    }

    public String getUserType() {
        return user_type;
    }

    public String getCancelSubscription() {
        return cancelSubscription;
    }

    public String getOneTime() {
        return oneTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPlanDetails() {
        return plan_detail;
    }
}

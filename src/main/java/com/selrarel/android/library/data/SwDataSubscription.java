/*
 * Holds one subscription record as string fields that are read through getters only, with no
 * setters or constructor logic. Two records are matched by subscription_id. getEnd is the single
 * getter that converts its value, turning the stored end text into a Date.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Subscription resource.
 *
 */
public class SwDataSubscription implements Serializable {
    /**
     * serialization.
     */
    private static final long serialVersionUID = -772379379188878330L;

    private String next_payment;
    /**
     * Subscription end date.
     */
    private String end;
    /**
     * Subscription creation date.
     */
    private String creation_date;
    private String current_payment_status;
    /**
     * Subscription buddy id.
     */
    private String buddy_id;
    private String disabling_explanation;
    private String payment_mode;
    private String unlimited;
    private String name;
    private String unit;
    private String amount;
    private String duration_quantity;
    /**
     * Subscription start date.
     */
    private String start;
    private String album_id;
    /**
     * Subscription active status.
     */
    private String active;
    /**
     * Subscription periodicity.
     */
    private String periodicity;
    /**
     * Subscription identifier.
     */
    private String subscription_id;
    private String admin_multipass;
    private String duration_unit;
    private String price;

    @Override
    public String toString () {
        return "[" + this.getClass().getSimpleName() + " description => " + "subscription_id:" + this.subscription_id + ", " + "name:" + this.name + ", " + "unlimited:" + this.unlimited + "]";
    }

    /**
     * Hashes the identifier exactly as stored, with case kept; subscription_id must be non-null,
     * or hashing throws.
     */
    @Override
    public int hashCode() {
        return this.subscription_id.hashCode();
    }

    @Override
    public boolean equals (Object pObj) {
        boolean result = false;
        if ( pObj != null ) {
            if ( this == pObj ) {
                result = true;
            } else {
                // The class check runs first, so the cast cannot fail. equalsIgnoreCase is called
                // on the other object's identifier, which must therefore be non-null; a null
                // identifier on this side simply makes the result false.
                if ( this.getClass() == pObj.getClass() && ((SwDataSubscription) pObj).getSubscriptionId().equalsIgnoreCase(this.subscription_id) ) {
                    result = true;
                }
            }
        }
        return result;
    }

    public String getNextPayment () {
        return this.next_payment;
    }

    public String getSubscriptionId () {
        return this.subscription_id;
    }

    public String getCurrentPaymentStatus () {
        return this.current_payment_status;
    }

    public String getAdminMultipass () {
        return this.admin_multipass;
    }

    public String getDurationQuantity () {
        return this.duration_quantity;
    }

    public String getUnlimited () {
        return this.unlimited;
    }

    public String getCreationDate () {
        return this.creation_date;
    }

    public String getAmount () {
        return this.amount;
    }

    public String getUnit () {
        return this.unit;
    }

    public String getDurationUnit () {
        return this.duration_unit;
    }

    public String getPrice () {
        return this.price;
    }

    public String getDisablingExplanation () {
        return this.disabling_explanation;
    }

    public String getStart () {
        return this.start;
    }

    public String getBuddyId () {
        return this.buddy_id;
    }

    public String getName () {
        return this.name;
    }

    public String getActive () {
        return this.active;
    }

    public String getPeriodicity () {
        return this.periodicity;
    }

    /**
     * Subscription end date, parsed as "yyyy-MM-dd HH:mm:ss".
     * @return The end date, or null if it cannot be parsed.
     */
    public Date getEnd () {
        // Year-month-day, then a 24-hour clock (HH) with minutes and seconds.
        String format = "yyyy-MM-dd HH:mm:ss";
        // A new formatter is built on every call, so no formatter state is shared between calls or
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        Date date = null;
        try {
            synchronized (sdf) {
                // The parse reads from the start of the text and may ignore characters that follow
                // the seconds; text that does not match the pattern from its start raises
                // ParseException.
                date = sdf.parse(this.end);
            }
        } catch (ParseException e) {
            // A parse failure is only printed; date stays null, so the caller gets null rather
            // than an exception.
            e.printStackTrace();
        }
        return date;
    }

    public String getPaymentMode () {
        return this.payment_mode;
    }

    public String getAlbumId () {
        return this.album_id;
    }
}

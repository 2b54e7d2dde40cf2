/*
 * Carries one saved payout method between screens. Gson fills it from the server's keys, and
 * Parcelable lets it travel inside an Intent or Bundle. The parcel constructor and writeToParcel
 * handle the same seven fields in the same order. A field added to one of them must be added at
 * the same place in the other, or every later value is read into the wrong field.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved payout method: transferMode 1 UPI, 2 bank, 3 Paytm, and the beneficiary fields of that
 * mode. Gson keys are the form fields that PayTmDetailsActivity sends.
 */
public class PayoutDetails implements Parcelable {

    private int transferMode;
    private String beneficiaryPhoneNo;
    private String beneficiaryVPA;
    private String beneficiaryAccount;
    private String beneficiaryIFSC;
    private String beneficiaryEmail;
    private String beneficiaryName;

    /**
     * An empty instance that the setters then fill; Gson can also use this no-argument constructor
     * when it reads JSON.
     */
    public PayoutDetails() {
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them: the int first, then the six
     * strings from phone number to name.
     */
    protected PayoutDetails(Parcel in) {
        transferMode = in.readInt();
        beneficiaryPhoneNo = in.readString();
        beneficiaryVPA = in.readString();
        beneficiaryAccount = in.readString();
        beneficiaryIFSC = in.readString();
        beneficiaryEmail = in.readString();
        beneficiaryName = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a parcel, either one at a time or as an array of
     * the requested size.
     */
    public static final Creator<PayoutDetails> CREATOR = new Creator<PayoutDetails>() {
        @Override
        public PayoutDetails createFromParcel(Parcel in) {
            return new PayoutDetails(in);
        }

        @Override
        public PayoutDetails[] newArray(int size) {
            return new PayoutDetails[size];
        }
    };

    /**
     * The order here is the wire format that the parcel constructor expects, so keep the two in
     * step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(transferMode);
        dest.writeString(beneficiaryPhoneNo);
        dest.writeString(beneficiaryVPA);
        dest.writeString(beneficiaryAccount);
        dest.writeString(beneficiaryIFSC);
        dest.writeString(beneficiaryEmail);
        dest.writeString(beneficiaryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    public String getBeneficiaryPhoneNo() {
        return beneficiaryPhoneNo;
    }

    public void setBeneficiaryPhoneNo(String beneficiaryPhoneNo) {
        this.beneficiaryPhoneNo = beneficiaryPhoneNo;
    }

    public String getBeneficiaryVPA() {
        return beneficiaryVPA;
    }

    public void setBeneficiaryVPA(String beneficiaryVPA) {
        this.beneficiaryVPA = beneficiaryVPA;
    }

    public String getBeneficiaryAccount() {
        return beneficiaryAccount;
    }

    public void setBeneficiaryAccount(String beneficiaryAccount) {
        this.beneficiaryAccount = beneficiaryAccount;
    }

    public String getBeneficiaryIFSC() {
        return beneficiaryIFSC;
    }

    public void setBeneficiaryIFSC(String beneficiaryIFSC) {
        this.beneficiaryIFSC = beneficiaryIFSC;
    }

    public String getBeneficiaryEmail() {
        return beneficiaryEmail;
    }

    public void setBeneficiaryEmail(String beneficiaryEmail) {
        this.beneficiaryEmail = beneficiaryEmail;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }
}

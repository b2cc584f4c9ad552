package com.norridor.silvercloud.classes;

/**
 * One saved payment card as the card lists show it: the "Card ending in" and "Expires on" labels,
 * whether it is the primary card, the card number as the server sent it (its last four digits) and
 * the last four digits of the account's declined card ("" when none).
 */
public class PaymentCard {
    private String cardNumSelected;
    private String cardExpSelected;
    private boolean isPrimarySelected;
    private String last4DigitsSelected;
    private String declinedCard;

    public PaymentCard(String cardNumSelected, String cardExpSelected, boolean isPrimarySelected, String last4DigitsSelected, String declinedCard) {
        this.cardNumSelected = cardNumSelected;
        this.cardExpSelected = cardExpSelected;
        this.isPrimarySelected = isPrimarySelected;
        this.last4DigitsSelected = last4DigitsSelected;
        this.declinedCard = declinedCard;
    }

    public String getCardNumSelected() { return cardNumSelected; }

    public String getCardExpSelected() { return cardExpSelected; }

    public boolean getIsPrimarySelected() { return isPrimarySelected; }

    public String getlast4DigitsSelected() { return last4DigitsSelected; }

    public String getdeclinedCard() { return declinedCard; }
}

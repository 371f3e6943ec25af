/*
 * Product flags. Each method compares the fixed string "quizGooglePayment" with its own Google and
 * Amazon names, so as written isQuizPayment returns true and the other three return false. Results
 * are boxed Boolean values.
 */
package com.pridevel.pridevel.application;

public class PaymentType {
    public static Boolean isCoursePayment() {
        return "quizGooglePayment".equals("courseGooglePayment") || "quizGooglePayment".equals("courseAmazonPayment");
    }

    public static Boolean isFlashcardPayment() {
        return "quizGooglePayment".equals("flashcardGooglePayment") || "quizGooglePayment".equals("flashcardAmazonPayment");
    }

    public static Boolean isQuizPayment() {
        return "quizGooglePayment".equals("quizGooglePayment") || "quizGooglePayment".equals("quizAmazonPayment");
    }

    public static Boolean isLanguagesPayment() {
        return "quizGooglePayment".equals("languagesGooglePayment") || "quizGooglePayment".equals("languagesAmazonPayment");
    }
}

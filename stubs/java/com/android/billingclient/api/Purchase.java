// Stand-in for Google Play Billing (not rebuilt here): only what GooglePayHelper calls.
package com.android.billingclient.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Read from its original JSON, as Play Billing hands it over.
 */
public class Purchase {
    private final String originalJson;
    private final JsonObject json;

    Purchase(String originalJson) {
        this.originalJson = originalJson;
        this.json = JsonParser.parseString(originalJson).getAsJsonObject();
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return json.get("purchaseToken").getAsString();
    }

    public int getPurchaseState() {
        return json.get("purchaseState").getAsInt();
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        // Throws when productIds is absent; Play Billing falls back to a single productId field.
        JsonArray productIds = json.getAsJsonArray("productIds");
        for (int i = 0; i < productIds.size(); i++) {
            products.add(productIds.get(i).getAsString());
        }
        return products;
    }

    /**
     * Throws when either id is missing from the JSON; Play Billing returns null when both are
     * absent.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json.get("obfuscatedAccountId").getAsString(), json.get("obfuscatedProfileId").getAsString());
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }
    }
}

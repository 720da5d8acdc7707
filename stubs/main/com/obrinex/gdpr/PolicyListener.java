// Stand-in for the consent SDK's policy listener (com.obrinex.gdpr): the events GdprHelper handles.
package com.obrinex.gdpr;

public interface PolicyListener {
    void onPolicyReady();

    void onPolicyShown();

    void onPolicyAccepted(String reason);

    void onPolicyRevoked(String reason);

    void onPolicyError(String reason);
}

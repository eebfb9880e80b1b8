/*
 * Stand-in for the platform token helper's CommonTokenManager. Sign-in is out of scope here: an
 * OM token is the stand-in's own readable encoding of a user ("om1." + Base64url of the user's
 * JSON), made by createOMToken and read back by decryptOMToken.
 */
package com.huawei.cloudsop.common.tokenhelper.token;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads OM tokens.
 */
public final class CommonTokenManager {
    private static final String PREFIX = "om1.";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final CommonTokenManager INSTANCE = new CommonTokenManager();

    private CommonTokenManager() {
    }

    public static CommonTokenManager getInstanse() {
        return INSTANCE;
    }

    /**
     * @param userId user id
     * @param userName user name
     * @return an OM token that decryptOMToken reads back
     */
    public String createOMToken(String userId, String userName) {
        TokenMapObj obj = new TokenMapObj();
        obj.setUserId(userId);
        obj.setUserName(userName);
        try {
            return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(MAPPER.writeValueAsBytes(obj));
        } catch (IOException e) {
            throw new IllegalStateException("cannot encode token", e);
        }
    }

    /**
     * @param omToken an OM token
     * @return its user, null for a null or blank token
     * @throws AuthServiceException when the token is not one createOMToken made
     */
    public TokenMapObj decryptOMToken(String omToken) throws AuthServiceException {
        if (omToken == null || omToken.trim().isEmpty()) {
            return null;
        }
        if (!omToken.startsWith(PREFIX)) {
            throw new AuthServiceException("unreadable OM token", null);
        }
        try {
            byte[] json = Base64.getUrlDecoder().decode(omToken.substring(PREFIX.length()));
            TokenMapObj obj = MAPPER.readValue(new String(json, StandardCharsets.UTF_8), TokenMapObj.class);
            if (obj == null || obj.getUserName() == null) {
                throw new AuthServiceException("unreadable OM token", null);
            }
            return obj;
        } catch (IllegalArgumentException | IOException e) {
            throw new AuthServiceException("unreadable OM token", e);
        }
    }
}

/*
 * Account id and avatar of one user, as listed in a post's favorite list.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

public class UserBrief {

    @JsonField(name = "account_id")
    public String accountId;
    @JsonField(name = "avatar")
    public String avatar;

    /**
     * Equality uses accountId only, so list lookups such as contains or remove match a user
     * whatever the avatar; a null accountId on the argument is caught and yields false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            if (o instanceof UserBrief) {
                UserBrief other = (UserBrief) o;
                if (other.accountId.equals(this.accountId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

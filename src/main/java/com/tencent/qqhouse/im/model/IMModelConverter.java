/*
 * Maps IM users and groups between the network models and the database entities. toUserEntity and
 * toUserNet go in opposite directions and hand the flag conversions to IMUserUtils. The copy
 * methods overwrite an existing entity's fields in place from another entity, and toGroupEntity
 * turns the int silent flag into the entity's boolean through ChatTypeUtils.
 */
package com.tencent.qqhouse.im.model;

import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.model.net.IMGroupNet;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.utils.ChatTypeUtils;
import com.tencent.qqhouse.im.utils.IMUserUtils;

/**
 * 即时通信模块下的 user、group 两个对象中的本地对象和网络对象的相互转换
 */
public class IMModelConverter {

    public static User toUserEntity(IMUserNet model) {
        // Passes null as the first constructor argument; note that the User constructor takes
        // nickName before avatar, whereas the IMUserNet constructor below takes avatar first.
        return new User(null, model.getUserId(), model.getSecret(), model.getNickName(), model.getAvatar(), model.getTel(),
                IMUserUtils.hasRcId(model), IMUserUtils.isOnline(model), model.getStatus(), IMUserUtils.isBlacklisted(model));
    }

    public static IMUserNet toUserNet(User entity) {
        return new IMUserNet(entity.getUserId(), entity.getSecret(), entity.getAvatar(), entity.getNickName(),
                entity.getTel(), IMUserUtils.encodeOnlineFlag(entity), IMUserUtils.encodeAgentFlag(entity),
                entity.getStatus(), IMUserUtils.encodeBlackFlag(entity));
    }

    public static void copyUserEntity(User src, User dest) {
        // Both src and dest must be non-null, and each of the nine setters overwrites the matching
        // value in dest.
        dest.setUserId(src.getUserId());
        dest.setSecret(src.getSecret());
        dest.setNickName(src.getNickName());
        dest.setAvatar(src.getAvatar());
        dest.setTel(src.getTel());
        dest.setIsOnline(src.getIsOnline());
        dest.setIsAgent(src.getIsAgent());
        dest.setIsBlack(src.getIsBlack());
        dest.setStatus(src.getStatus());
    }

    public static Group2 toGroupEntity(IMGroupNet model) {
        return new Group2(null, model.getGroupId(), model.getTitle(), model.getCount(),
                ChatTypeUtils.isTypeOne(model.getIsSilent()));
    }

    public static void copyGroupEntity(Group2 src, Group2 dest) {
        dest.setGroupId(src.getGroupId());
        dest.setTitle(src.getTitle());
        dest.setCount(src.getCount());
        dest.setIsSilent(src.getIsSilent());
    }
}

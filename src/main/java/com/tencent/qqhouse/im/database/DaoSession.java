/*
 * Gives one session its own copy of each DAO config, then builds the DAOs on those copies. Each
 * DAO is registered under its entity class (User, Group2, Dialog2, Message2) so generic session
 * calls can find it. DaoMaster.newSession supplies the database, scope type and config map.
 */
package com.tencent.qqhouse.im.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the chat database: one DAO per table.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig dialogDaoConfig;
    private final DaoConfig messageDaoConfig;

    private final UserDao userDao;
    private final GroupDao groupDao;
    private final DialogDao dialogDao;
    private final MessageDao messageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions that share the
        // same map.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);
        dialogDaoConfig = daoConfigMap.get(DialogDao.class).clone();
        dialogDaoConfig.initIdentityScope(type);
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have a scope, because they use the config
        // passed in.
        userDao = new UserDao(userDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        dialogDao = new DialogDao(dialogDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);

        // Entity classes map to DAOs here; an entity without an entry cannot be used through the
        // session's generic methods.
        registerDao(User.class, userDao);
        registerDao(Group2.class, groupDao);
        registerDao(Dialog2.class, dialogDao);
        registerDao(Message2.class, messageDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public DialogDao getDialogDao() {
        return dialogDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }
}

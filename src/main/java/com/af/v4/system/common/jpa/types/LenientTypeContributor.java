/*
 * Hibernate TypeContributor that registers the shared LenientCharacterJavaType instance, so its
 * empty-string-to-null wrapping is used for Character values.
 */
package com.af.v4.system.common.jpa.types;

import org.hibernate.boot.model.TypeContributions;
import org.hibernate.boot.model.TypeContributor;
import org.hibernate.service.ServiceRegistry;

/**
 * 注册 LenientCharacterJavaType
 */
public class LenientTypeContributor implements TypeContributor {

    @Override
    public void contribute(TypeContributions typeContributions, ServiceRegistry serviceRegistry) {
        typeContributions.contributeJavaType(LenientCharacterJavaType.INSTANCE);
    }

}

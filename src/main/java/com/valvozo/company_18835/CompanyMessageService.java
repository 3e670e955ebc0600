package com.valvozo.company_18835;

/**
 * The app's message service: its class and its action are both the package name plus
 * ".CompanyMessageService" (ValvozoCompanyServiceBootReceiver), the work is the library's.
 */
public class CompanyMessageService extends com.valvozo.android.service.CompanyMessageService {
}

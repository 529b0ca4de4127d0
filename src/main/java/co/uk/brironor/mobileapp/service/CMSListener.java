/*
 * Callbacks through which a CMS call reports a CMSResponse, either as success or as error.
 */
package co.uk.brironor.mobileapp.service;

public interface CMSListener {
    void cmsResponseSuccess(CMSResponse response);

    void cmsResponseError(CMSResponse response);

}

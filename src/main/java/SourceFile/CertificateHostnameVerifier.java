/*
 * Implements HostnameVerifier by checking the peer's own certificate against the host reported by
 * the session; verify turns any SSLPeerUnverifiedException from verifyPeer into false. A
 * dotted-quad host must equal an IP-address entry among the Subject Alternative Names. Other hosts
 * must match a DNS entry, which may use a leading "*" label, and the subject CN is tried only when
 * the certificate has no DNS entry at all. A certificate without any alternative names is rejected
 * before either check. Setting the boolean "ssl.ignore.hostname.<host>" to true skips the check
 * for that host.
 */
package SourceFile;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.jetbrains.annotations.NonNls;

/**
 * Diese Klasse prüft, ob der Hostname eines SSL-Zertifikats mit dem angefragten Hostnamen übereinstimmt.
 * Geprüft werden die Subject Alternative Names (SAN) des Zertifikats.
 */
public class CertificateHostnameVerifier implements HostnameVerifier
{
    private static final Logger logger = Logger.getLogger(CertificateHostnameVerifier.class.getName());

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        try
        {
            CertificateHostnameVerifier.verifyPeer(session);
            return true;
        }
        catch (SSLPeerUnverifiedException unverifiedException)
        {
            return false;
        }
    }

    private static void verifyPeer(SSLSession session) throws SSLPeerUnverifiedException
    {
        try
        {
            String host = session.getPeerHost();
            // This reads AppConfig, so AppConfig must be initialized or getBoolean throws
            // IllegalStateException out of verify.
            if (AppConfig.getBoolean("ssl.ignore.hostname." + host))
            {
                return;
            }

            Certificate[] certChain = session.getPeerCertificates();
            if (certChain == null || certChain.length == 0)
            {
                logger.log(Level.SEVERE,"No certificates.");
                throw new SSLPeerUnverifiedException("No certificates.");
            }

            // The peer's own certificate comes first in the chain returned by the session.
            X509Certificate cert = (X509Certificate) certChain[0];

            Collection<List<?>> alternativeNames = cert.getSubjectAlternativeNames();

            if (alternativeNames == null || alternativeNames.isEmpty())
            {
                logger.log(Level.SEVERE,"No SubjectAlternativeNames.");
                throw new SSLPeerUnverifiedException("No SubjectAlternativeNames.");
            }

            // Hosts that are not four decimal octets, IPv6 included, go to the name branch.
            if (isIpAddress(host))
            {
                for (List<?> item : alternativeNames)
                {
                    // Each alternative name is a two-element list of an Integer type tag and its
                    // value.
                    if (item.size() == 2)
                    {
                        if (((Integer) item.get(0)) == 7)
                        {
                            // 7 ist das Attribut für IP-Adressen

                            if (host.equalsIgnoreCase((String) item.get(1)))
                            {
                                return;
                            }
                        }
                    }
                }
                logger.log(Level.SEVERE,"No IP address in the certificate did not match the requested host name.");
                throw new SSLPeerUnverifiedException(
                        "No IP address in the certificate did not match the requested host name.");
            }
            else
            {
                // Tracks whether any DNS entry exists. The CN fallback applies only to
                // certificates without one, even if every DNS entry failed to match.
                boolean isDNS = false;
                for (List<?> item : alternativeNames)
                {
                    if (item.size() == 2)
                    {
                        if (((Integer) item.get(0)) == 2)
                        {
                            // 2 ist das Attribut für DNS-Namen
                            isDNS = true;
                            String dnsName = (String) item.get(1);

                            if (matchesHostname(host, dnsName))
                            {
                                return;
                            }
                        }
                    }
                }

                if (!isDNS) {
                    String cn = getCommonName(cert);
                    if(cn != null){
                        if (matchesHostname(host,cn)){
                            return;
                        }
                    }
                }

                logger.log(Level.SEVERE,"No host name in the certificate did not match the requested host name.");
                throw new SSLPeerUnverifiedException(
                        "No host name in the certificate did not match the requested host name.");
            }
        }
        catch (CertificateParsingException e)
        {
            logger.log(Level.SEVERE,"Unable to parse the remote certificate to verify its host name: " + e.getMessage());
            throw new SSLPeerUnverifiedException(
                    "Unable to parse the remote certificate to verify its host name: " + e.getMessage());
        }
    }

    private static boolean isIpAddress(String host)
    {
        String[] octets = host.split("\\.");
        if (octets.length != 4)
        {
            return false;
        }

        for (String octet : octets)
        {
            try
            {
                int number = Integer.parseInt(octet);
                if (number < 0 || number > 255)
                {
                    return false;
                }
            }
            catch (NumberFormatException ignored)
            {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesHostname(@NonNls String host, @NonNls String certName)
    {
        if (host.equalsIgnoreCase(certName))
        {
            return true;
        }

        String[] certParts = certName.split("\\.");
        String[] hostParts = host.split("\\.");

        if (certParts.length == 0 || certParts.length != hostParts.length)
        {
            return false;
        }
        for (int i = 1; i < certParts.length; i++)
        {
            if (!hostParts[i].equalsIgnoreCase(certParts[i]))
            {
                return false;
            }
        }

        return "*".equals(certParts[0]);
    }

    private static String getCommonName(X509Certificate cert) {
        try {
            LdapName ldapName = new LdapName(cert.getSubjectX500Principal().getName());
            String cn = null;
            // getRdns lists the rightmost RDN first, so with several CNs the one kept is the
            // leftmost in the name string.
            for (Rdn rdn : ldapName.getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    cn = rdn.getValue().toString();
                }
            }
            return cn;
        } catch (InvalidNameException ex) {
            // An unparsable subject yields null, so the CN fallback fails.
            return null;
        }
    }
}

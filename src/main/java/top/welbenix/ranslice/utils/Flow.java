/*
 * JPA entity mapped to the measure table, one row per traffic flow of a UE. Each row holds the
 * flow's endpoints as numeric addresses and ports, its protocol, its average bytes and packets, a
 * type label and the owning rnti. FlowRepository reads these rows back by rnti.
 */
package top.welbenix.ranslice.utils;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "measure")
public class Flow {

    /**
     * Addresses are held as Long numbers, not strings. The destination field is spelled dstIP, so
     * its accessors are getDstIP and setDstIP.
     */
    public Long srcIp;
    public Long dstIP;
    public int srcPort;
    public int dstPort;
    public int protocol;
    /**
     * findMainFlowByRNTI picks the row of a rnti with the largest averBytes, so this value decides
     * which flow counts as a UE's main flow.
     */
    public float averBytes;
    public float averPkts;
    /**
     * Free-form type label; no code here limits its values.
     */
    public String flowType;

    /**
     * The database assigns this key on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;

    /**
     * The UE that the flow belongs to; a UE may have several flows. The repository queries select
     * flows by this value.
     */
    public int rnti;

    public Long getSrcIp() {
        return srcIp;
    }

    public void setSrcIp(Long srcIp) {
        this.srcIp = srcIp;
    }

    public Long getDstIP() {
        return dstIP;
    }

    public void setDstIP(Long dstIP) {
        this.dstIP = dstIP;
    }

    public int getSrcPort() {
        return srcPort;
    }

    public void setSrcPort(int srcPort) {
        this.srcPort = srcPort;
    }

    public int getDstPort() {
        return dstPort;
    }

    public void setDstPort(int dstPort) {
        this.dstPort = dstPort;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public float getAverBytes() {
        return averBytes;
    }

    public void setAverBytes(float averBytes) {
        this.averBytes = averBytes;
    }

    public float getAverPkts() {
        return averPkts;
    }

    public void setAverPkts(float averPkts) {
        this.averPkts = averPkts;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public int getRnti() {
        return rnti;
    }

    public void setRnti(int rnti) {
        this.rnti = rnti;
    }
}

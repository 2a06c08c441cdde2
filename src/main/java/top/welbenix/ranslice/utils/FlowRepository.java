/*
 * Spring Data repository for Flow rows that adds two native SQL queries selecting a UE's flows by
 * rnti.
 */
package top.welbenix.ranslice.utils;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface FlowRepository extends JpaRepository<Flow, Long> {

    @Query(value = "SELECT * FROM measure WHERE rnti = ?1", nativeQuery = true)
    List<Flow> findByRNTI(int rnti);

    /**
     * The subquery finds the largest averBytes for the rnti, and the outer query returns the row
     * holding that value. If the rnti has no rows, nothing matches.
     */
    @Query(value = "SELECT *  FROM measure WHERE rnti = ?1 AND averBytes = " +
            " (SELECT  MAX(averBytes)  FROM measure WHERE rnti = ?1);", nativeQuery = true)
    Flow findMainFlowByRNTI(int rnti);
}

/*
 * Exercises the operation plug-ins end to end against an in-memory store. Each test seeds the
 * store with SaveServiceHelper.save, runs one operation through
 * OperationServiceHelper.executeOperate with a fresh plug-in, then checks the OperationResult's
 * errors and what the store holds afterwards. The store is static and shared by every test, so
 * clearStore empties it before each one. The expected error messages are compared as literal
 * Chinese texts, so any change of wording in them breaks these tests.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.opplugin.budget.ReportOrfgOp;
import kd.pmgt.pmbs.opplugin.upgrade.ContractTaxRateHistoryDataUpgradeOp;
import kd.pmgt.pmbs.opplugin.upgrade.ProBudgetRelationOpPlugin;

class OperationPlugInTest {

    /**
     * Without this, records saved by one test would still be in the static store and could trigger
     * uniqueness or reference errors in the next.
     */
    @BeforeEach
    void clearStore() {
        BusinessDataServiceHelper.STORE.clear();
    }

    /**
     * Arguments after the entity key must come in name and value pairs, e.g. record("x", "id", 1L,
     * "name", "A") sets id 1 and name A; an odd count throws at properties[i + 1].
     */
    private static DynamicObject record(String entity, Object... properties) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < properties.length; i += 2) {
            record.set((String) properties[i], properties[i + 1]);
        }
        return record;
    }

    /**
     * Collects rows into an entry collection, to be used as the value of a record's entryentity
     * property.
     */
    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject row : rows) {
            collection.add(row);
        }
        return collection;
    }

    /**
     * The entity key is taken from the first record's type, so at least one record must be passed
     * and all of them are run as that entity.
     */
    private static OperationResult run(String operation, AbstractOperationServicePlugIn plugIn, DynamicObject... data) {
        return OperationServiceHelper.executeOperate(operation, data[0].getDataEntityType().getName(), data, plugIn);
    }

    /**
     * Gives the stored records of one entity keyed by their pk, as they are after the operation.
     */
    private static Map<Object, DynamicObject> table(String entity) {
        return BusinessDataServiceHelper.table(entity);
    }

    /**
     * Reads only the first error; on a result without errors, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static String message(OperationResult result) {
        return result.getAllErrorInfo().get(0).getMessage();
    }

    /**
     * Names and numbers must be unique among the items under the same parent. Item 2 reuses stored
     * item 1's name and item 3 its number, and each is refused with its own message: the name is
     * in use, or the number is in use.
     */
    @Test
    void budgetItemSaveRefusesNameOrNumberOfASibling() {
        // Never saved; it only serves as the parent of item 4 further down.
        DynamicObject parent = record("pmbs_budgetitem", "id", 9L);
        SaveServiceHelper.save(new DynamicObject[]{record("pmbs_budgetitem", "id", 1L, "name", "Civil works", "number", "01")});

        OperationResult result = run("save", new BudgetItemOp(), record("pmbs_budgetitem", "id", 2L, "name", "Civil works", "number", "02"));
        assertFalse(result.isSuccess());
        // The error carries the pk of the refused record, 2, not of the stored item it clashes
        // with.
        assertEquals(2L, result.getAllErrorInfo().get(0).getPkValue());
        assertEquals("当前名称已被使用。", message(result));
        assertEquals(1, table("pmbs_budgetitem").size());

        result = run("save", new BudgetItemOp(), record("pmbs_budgetitem", "id", 3L, "name", "Roads", "number", "01"));
        // Only the number 01 clashes here; the name Roads is free, so the number message is
        // expected.
        assertEquals("当前编码已被使用。", message(result));

        // In a batch, every item is checked.
        result = run("save", new BudgetItemOp(), record("pmbs_budgetitem", "id", 5L, "name", "Bridges", "number", "05"),
                record("pmbs_budgetitem", "id", 6L, "name", "Civil works", "number", "06"));
        // Only item 6, whose name clashes with item 1, is reported.
        assertEquals(6L, result.getAllErrorInfo().get(0).getPkValue());
        // The size stays 1, so item 5, though valid, is not saved either: one refused item keeps
        // the whole batch out of the store.
        assertEquals(1, table("pmbs_budgetitem").size());

        // Under another parent, and the item's own stored copy, are no clash.
        assertTrue(run("save", new BudgetItemOp(), record("pmbs_budgetitem", "id", 4L, "name", "Civil works", "number", "01", "parent", parent)).isSuccess());
        // Resaving item 1 with its own name and number must pass, so the check has to skip the
        // record's own pk.
        assertTrue(run("save", new BudgetItemOp(), record("pmbs_budgetitem", "id", 1L, "name", "Civil works", "number", "01")).isSuccess());
        // Items 1 and 4: the resave replaces item 1 instead of adding a record.
        assertEquals(2, table("pmbs_budgetitem").size());
    }

    /**
     * A depot field whose name appears as a fieldname in a control setting's entry rows cannot be
     * deleted. Field 1, amount, is used by row 12 and is refused with the message that a project
     * classification bill refers to it. Field 2, cost, in the same batch is deleted.
     */
    @Test
    void depotFieldDeleteRefusedWhileASettingUsesItsName() {
        // Row 11 has no fieldname, so the check must pass over rows with a null fieldname.
        SaveServiceHelper.save(new DynamicObject[]{record("pmbs_prokindctrlsetting", "id", 1L, "entryentity",
                rows(record("entryentity", "id", 11L), record("entryentity", "id", 12L, "fieldname", "amount")))});
        SaveServiceHelper.save(new DynamicObject[]{record("pmbs_depotfield", "id", 1L, "name", "amount"),
                record("pmbs_depotfield", "id", 2L, "name", "cost")});

        OperationResult result = run("delete", new DepotFieldOp(), record("pmbs_depotfield", "id", 1L, "name", "amount"),
                record("pmbs_depotfield", "id", 2L, "name", "cost"));
        // Exactly one error, for field 1.
        assertEquals(1, result.getAllErrorInfo().size());
        assertEquals("该单据已经被项目分类单据引用，无法删除。", message(result));
        // The only record left is field 1, so field 2 was deleted even though field 1 was refused
        // in the same operation.
        assertEquals(1L, table("pmbs_depotfield").keySet().iterator().next());
        assertEquals(1, table("pmbs_depotfield").size());
    }

    /**
     * At most one scheme may be enabled. When two disabled schemes are enabled together, scheme 1
     * is enabled and stored, and scheme 2 is refused with the message that only one usable scheme
     * may exist.
     */
    @Test
    void inRevRecognitionEnablesOneSchemeAtMost() {
        OperationResult result = run("enable", new InRevRecognitionOp(), record("pmbs_inrevrecognition", "id", 1L, "enable", "0"),
                record("pmbs_inrevrecognition", "id", 2L, "enable", "0"));
        assertEquals(2L, result.getAllErrorInfo().get(0).getPkValue());
        assertEquals("只能存在一个可用方案。", message(result));
        // Scheme 1 was not in the store before; the operation stores it with enable turned from 0
        // to 1.
        assertEquals("1", table("pmbs_inrevrecognition").get(1L).get("enable"));
        // The refused scheme 2 is not stored at all.
        assertFalse(table("pmbs_inrevrecognition").containsKey(2L));

        // A stored enabled scheme refuses the next one.
        assertFalse(run("enable", new InRevRecognitionOp(), record("pmbs_inrevrecognition", "id", 3L, "enable", "0")).isSuccess());
    }

    /**
     * A project set referred to by a project approval's projectset field cannot be deleted. Set 1
     * is referred to by approval 5 and stays; set 2 in the same batch is deleted.
     */
    @Test
    void projectSetDeleteRefusedWhileAnApprovalRefersToIt() {
        DynamicObject referenced = record("pmbs_projectset", "id", 1L, "name", "North");
        SaveServiceHelper.save(new DynamicObject[]{referenced, record("pmbs_projectset", "id", 2L, "name", "South")});
        // The approval holds the project set record itself as its reference, which is how the
        // reference is stored and later looked up.
        SaveServiceHelper.save(new DynamicObject[]{record("pmas_pro_approval", "id", 5L, "projectset", referenced)});

        // The records passed carry only their ids, so the check has to find the referring approval
        // by pk alone.
        OperationResult result = run("delete", new ProjectSetOp(), record("pmbs_projectset", "id", 1L), record("pmbs_projectset", "id", 2L));
        assertEquals(1L, result.getAllErrorInfo().get(0).getPkValue());
        // The message says the project-set field of the project approval refers to this data, so
        // it cannot be deleted.
        assertEquals("“项目立项”的字段“项目集”引用了此数据，不能被删除。", message(result));
        assertTrue(table("pmbs_projectset").containsKey(1L));
        assertFalse(table("pmbs_projectset").containsKey(2L));
    }

    /**
     * Only one configuration record without a billcode may exist. Record 2 is refused because
     * record 1 already exists, and the message asks for the existing record to be adjusted
     * instead.
     */
    @Test
    void reportOrfgSaveAllowsOneRecordWithoutBillCode() {
        SaveServiceHelper.save(new DynamicObject[]{record("pmbs_reqorgconf", "id", 1L, "name", "All")});

        OperationResult result = run("save", new ReportOrfgOp(), record("pmbs_reqorgconf", "id", 2L, "name", "Again"));
        assertEquals("已有设置记录，请调整已有设置记录。", message(result));
        assertFalse(table("pmbs_reqorgconf").containsKey(2L));

        // Resaving record 1 itself passes, so the check skips the record's own pk.
        assertTrue(run("save", new ReportOrfgOp(), record("pmbs_reqorgconf", "id", 1L, "name", "All")).isSuccess());
        // Record 3 passes because it has a billcode; only records without one are limited to one.
        assertTrue(run("save", new ReportOrfgOp(), record("pmbs_reqorgconf", "id", 3L, "billcode", "pmbs_budget")).isSuccess());
    }

    @Test
    void reportOrfgDeleteRemovesEverySelectedRecord() {
        SaveServiceHelper.save(new DynamicObject[]{record("pmbs_reqorgconf", "id", 1L), record("pmbs_reqorgconf", "id", 2L),
                record("pmbs_reqorgconf", "id", 3L)});

        assertTrue(run("delete", new ReportOrfgOp(), record("pmbs_reqorgconf", "id", 1L), record("pmbs_reqorgconf", "id", 2L)).isSuccess());
        assertEquals(1, table("pmbs_reqorgconf").size());
    }

    /**
     * Auditing configurations enables each one's warning solution and copies the configuration's
     * warnlevel to it, 1 to solution 1 and 3 to solution 2. Unauditing sets enable back to 0. This
     * is the rule CommonWarnMessageHelper.operationWarnMonitorConfig implements.
     */
    @Test
    void warnMonitorConfigAuditEnablesAndUnauditDisablesItsSolution() {
        DynamicObject first = record("pmbs_warnsolution", "id", 1L, "enable", "0");
        DynamicObject second = record("pmbs_warnsolution", "id", 2L, "enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{first, second});
        // Configuration 13 has no warnsolution, so the audit must pass over it without an error.
        DynamicObject[] configs = {record("pmbs_warnmonitorconfig", "id", 11L, "warnsolution", first, "warnlevel", "1"),
                record("pmbs_warnmonitorconfig", "id", 12L, "warnsolution", second, "warnlevel", "3"),
                record("pmbs_warnmonitorconfig", "id", 13L)};

        assertTrue(run("audit", new WarnMonitorConfigOpPlugin(), configs).isSuccess());
        assertEquals("1", table("pmbs_warnsolution").get(1L).get("enable"));
        assertEquals("1", table("pmbs_warnsolution").get(2L).get("enable"));
        assertEquals("1", table("pmbs_warnsolution").get(1L).get("warnlevel"));
        assertEquals("3", table("pmbs_warnsolution").get(2L).get("warnlevel"));

        // The same configuration records are reused, and each still refers to its solution.
        run("unaudit", new WarnMonitorConfigOpPlugin(), configs);
        assertEquals("0", table("pmbs_warnsolution").get(1L).get("enable"));
        assertEquals("0", table("pmbs_warnsolution").get(2L).get("enable"));
    }

    /**
     * A project may have only one checked relation mapping bill, where checked is billstatus C.
     * Submitting bill 101 for a project that already has checked bill 100 is refused, and the
     * message names the project, Bridge.
     */
    @Test
    void proBudgetRelationSubmitRefusedWhileAnotherBillOfTheProjectIsChecked() {
        DynamicObject project = record("pmbs_project", "id", 7L, "name", "Bridge");
        // The C here is StatusEnum.CHECKED's value.
        SaveServiceHelper.save(new DynamicObject[]{record("pmbs_budgetrelationmap", "id", 100L, "project", project, "billstatus", "C")});

        OperationResult result = run("submit", new ProBudgetRelationOpPlugin(), record("pmbs_budgetrelationmap", "id", 101L, "project", project));
        assertEquals("项目“Bridge”已存在项目预算项关系映射单据，不允许重复映射。", message(result));
        // The refused bill is not stored.
        assertFalse(table("pmbs_budgetrelationmap").containsKey(101L));

        // The bill's own checked copy, and a bill without a project, pass.
        assertTrue(run("submit", new ProBudgetRelationOpPlugin(), record("pmbs_budgetrelationmap", "id", 100L, "project", project)).isSuccess());
        // A bill without a project has nothing to clash with, so it passes.
        assertTrue(run("submit", new ProBudgetRelationOpPlugin(), record("pmbs_budgetrelationmap", "id", 102L)).isSuccess());
        // After submit the bill is stored with billstatus B.
        assertEquals("B", table("pmbs_budgetrelationmap").get(102L).get("billstatus"));
    }

    /**
     * Save leaves the project budget's controltype unset. Audit copies the bill's controltype, 2,
     * to budget 30, and unaudit sets it back to null, which is the rule
     * ProBudgetControlHelper.updateProBudgetRelation implements.
     */
    @Test
    void proBudgetRelationAuditSetsAndUnauditClearsTheBudgetsControlType() {
        DynamicObject proBudget = record("pmbs_probudget", "id", 30L);
        SaveServiceHelper.save(new DynamicObject[]{proBudget});
        // The bill itself is never stored; only the budget it refers to is checked.
        DynamicObject bill = record("pmbs_budgetrelationmap", "id", 101L, "probudget", proBudget, "controltype", "2");

        // Save is neither audit nor unaudit, so the budget must stay as stored.
        run("save", new ProBudgetRelationOpPlugin(), bill);
        assertNull(table("pmbs_probudget").get(30L).get("controltype"));
        run("audit", new ProBudgetRelationOpPlugin(), bill);
        assertEquals("2", table("pmbs_probudget").get(30L).get("controltype"));
        run("unaudit", new ProBudgetRelationOpPlugin(), bill);
        assertNull(table("pmbs_probudget").get(30L).get("controltype"));
    }

    /**
     * The contracttaxrateupgrade operation fills each entry row that has no taxrate with its
     * contract's header taxrate. Row 11 gets 9, row 12 keeps its own 13, and contract 2 has no
     * header rate, so its row stays empty.
     */
    @Test
    void contractTaxRateUpgradeFillsRowsWithoutARate() {
        SaveServiceHelper.save(new DynamicObject[]{
                record("pmct_contract", "id", 1L, "taxrate", 9L, "entryentity", rows(record("entryentity", "id", 11L), record("entryentity", "id", 12L, "taxrate", 13L))),
                record("pmct_contract", "id", 2L, "entryentity", rows(record("entryentity", "id", 21L)))});
        // The contracts are updated even though they are not among the records passed, so the
        // upgrade has to read them from the store; any record will do here.
        DynamicObject any = record("pmbs_upgrade", "id", 1L);

        // Any other operation key, here save, must leave the contracts untouched.
        run("save", new ContractTaxRateHistoryDataUpgradeOp(), any);
        assertNull(table("pmct_contract").get(1L).getDynamicObjectCollection("entryentity").get(0).get("taxrate"));

        run("contracttaxrateupgrade", new ContractTaxRateHistoryDataUpgradeOp(), any);
        DynamicObjectCollection entries = table("pmct_contract").get(1L).getDynamicObjectCollection("entryentity");
        assertEquals(9L, entries.get(0).get("taxrate"));
        assertEquals(13L, entries.get(1).get("taxrate"));
        assertNull(table("pmct_contract").get(2L).getDynamicObjectCollection("entryentity").get(0).get("taxrate"));
    }
}

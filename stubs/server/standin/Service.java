/*
 * The operations of the SOAP service stand-in (see SoapStandIn): each reads its request
 * properties, works on the in-memory tables and returns the content of its <OpResult> element,
 * either text or <Row> elements carrying every field the app's parser reads (an empty field is an
 * empty element, an error row carries its text in ErrorMsg).
 */
package standin;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Service {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final String ACTIVITY_FIELDS = "MatterID MatterName SuitNumber MatterType ActivityID StageID StageName"
            + " ActDescription StageDate NextStageDate NextStageID NextStageName NextActDescription CourtName OppDescription DocList DocCount";
    private static final String CONTRACT_FIELDS = "ContractID Title Details RequestDate Type Period ExecutionDate ResponsibleUser CreatedBy";
    private static final String TASK_LIST_FIELDS = "intComplianceID ComplianceName intTaskID intTaskFrequencyId TaskName"
            + " dtFrequencyDueDate intCompanyID strCompanyName strStatus";
    private static final String TASK_COUNTS = "Total Completed Assign InProgress Overdue DueInThisMonth DueInNext3Month DueInNext6Month";

    private final Map<String, List<Map<String, String>>> tables;
    private final String documentUrl;
    private final Map<String, Function<Map<String, String>, String>> ops = new HashMap<>();

    Service(Map<String, List<Map<String, String>>> tables, String documentUrl) {
        this.tables = tables;
        this.documentUrl = documentUrl;

        // sign-in, sessions, app version
        ops.put("ValidateUserOcta", p -> {
            Map<String, String> user = first("users", u -> u.get("UserName").equalsIgnoreCase(v(p, "UserName")));
            if (user == null) {
                return escape("Invalid user name!");
            }
            user.put("PushId", v(p, "PushId"));
            return user.get("id");
        });
        ops.put("AddLogin", p -> find("users", p.get("UserId")) == null ? escape("Invalid user!")
                : insert("logins", map("UserId", p.get("UserId"), "IPAddress", v(p, "IPAddress"), "DeviceName", v(p, "DeviceName"))));
        ops.put("GetLoginCount", p -> find("logins", p.get("intLoginId")) == null ? "1" : "0");
        ops.put("Logout", p -> "0");
        ops.put("GetMobileAppVersion", p -> escape(find("app", "1").get("Version")));
        ops.put("GetUserDetails", p -> {
            Map<String, String> user = find("users", p.get("UserId"));
            return user == null ? error("User not found!")
                    : rows(List.of(view(user, "UserId", user.get("id"))), "UserId FirstName LastName EmailId FirmName RoleName ModuleAccess");
        });
        ops.put("GetAllUsers", p -> rows(map(table("users"), u -> map("intUserID", u.get("id"), "UserName", name(u.get("id")))), "intUserID UserName"));

        // matters, stages and activities
        ops.put("GetMatters", p -> {
            String words = v(p, "Keywords").trim().toLowerCase();
            return rows(map(select("matters", m -> isMatter(m) && (m.get("matterTitle") + " " + m.get("MatterNumber") + " "
                    + m.get("SuitNumber")).toLowerCase().contains(words)), m -> view(m, "MatterId", m.get("id"),
                    "intFlag", String.valueOf(select("activities", a -> a.get("MatterID").equals(m.get("id")) && overdue(a)).size()))),
                    "MatterId matterTitle SuitNumber intFlag intContactId ContactName MatterDescription MatterNumber CourtId MatterType");
        });
        ops.put("GetMatterDetails", p -> matterText(p, "Details"));
        ops.put("GetMatterCustomFields", p -> matterText(p, "Custom"));
        ops.put("GetStages", p -> {
            Map<String, String> matter = find("matters", p.get("MatterID"));
            return matter == null ? error("Matter not found!")
                    : rows(map(select("stages", s -> s.get("MatterType").equals(matter.get("MatterType"))),
                    s -> map("StageId", s.get("id"), "StageName", s.get("StageName"))), "StageId StageName");
        });
        ops.put("GetActivitiesForTheDay", p -> {
            int matter = number(p.get("MatterID"));
            LocalDate from = date(p.get("FromDate")), to = date(p.get("ToDate")), today = LocalDate.now();
            List<Map<String, String>> found;
            if (matter > 0) {
                found = select("activities", a -> number(a.get("MatterID")) == matter);
                found.sort(Comparator.comparing((Map<String, String> a) -> date(a.get("StageDate"))).reversed());
            } else {
                found = select("activities", a -> a.get("UserId").equals(v(p, "UserId")) && (from != null || to != null
                        ? (from == null || !due(a).isBefore(from)) && (to == null || !due(a).isAfter(to))
                        : "1".equals(p.get("IsOverDue")) ? overdue(a) : due(a).equals(today)));
                found.sort(Comparator.comparing(this::due));
            }
            return rows(map(found, this::activity), ACTIVITY_FIELDS);
        });
        ops.put("GetActivitiesByActivityID", p -> {
            List<String> ids = Arrays.asList(v(p, "ActivityIds").replace(" ", "").split(","));
            return rows(map(select("activities", a -> ids.contains(a.get("id"))), this::activity), ACTIVITY_FIELDS);
        });
        ops.put("GetTimeline", p -> {
            List<Map<String, String>> found = select("activities", a -> a.get("MatterID").equals(v(p, "MatterID")));
            found.sort(Comparator.comparing(a -> date(a.get("StageDate"))));
            List<Map<String, String>> last = found.subList(Math.max(0, found.size() - 5), found.size());
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < last.size(); i++) {
                LocalDate start = date(last.get(i).get("StageDate"));
                LocalDate end = i + 1 < last.size() ? date(last.get(i + 1).get("StageDate")) : LocalDate.now();
                row.putAll(map("Stage" + (i + 1) + "Name", stageName(last.get(i).get("StageID")), "Stage" + (i + 1) + "Date",
                        format(start), "Stage" + (i + 1) + "Day", ChronoUnit.DAYS.between(start, end) + " days"));
            }
            StringBuilder fields = new StringBuilder();
            for (int i = 1; i <= 5; i++) {
                fields.append(" Stage").append(i).append("Name Stage").append(i).append("Date Stage").append(i).append("Day");
            }
            return rows(List.of(row), fields.toString().trim());
        });
        ops.put("UpdateCaseStatus", p -> find("matters", p.get("MatterId")) == null ? escape("Matter not found!")
                : insert("activities", activityFields(p, map("MatterID", p.get("MatterId"), "UserId", v(p, "UserId")))));
        ops.put("UpdateActivityStageDetails", p -> {
            Map<String, String> activity = find("activities", p.get("ActivityID"));
            if (activity == null) {
                return escape("Activity not found!");
            }
            activityFields(p, activity);
            return activity.get("id");
        });
        ops.put("AddCaseStatusAttachment", p -> find("activities", p.get("ActivityID")) == null ? escape("Activity not found!")
                : insert("documents", map("ActivityID", p.get("ActivityID"), "DocName", v(p, "filename"), "Content", v(p, "Attachment"))));
        ops.put("GetActivitiesDocuments", p -> {
            Map<String, String> doc = find("documents", p.get("DocID"));
            return doc == null ? error("Document not found!")
                    : rows(List.of(map("DocName", doc.get("DocName"), "DocPath", documentUrl + doc.get("id"))), "DocName DocPath");
        });

        // time sheets
        ops.put("GetTimeTaskCategory", p -> rows(map(table("categories"), c -> view(c, "intTaskCategoryId", c.get("id"))),
                "intTaskCategoryId strTaskCategory"));
        ops.put("GetTimeTaskList", p -> {
            int matter = number(p.get("MatterID"));
            LocalDate from = date(p.get("FromDate")), to = date(p.get("ToDate"));
            List<Map<String, String>> found = select("times", t -> t.get("UserId").equals(v(p, "UserId"))
                    && (matter <= 0 || number(t.get("intMatterId")) == matter)
                    && (from == null || !date(t.get("dtTimeDate")).isBefore(from)) && (to == null || !date(t.get("dtTimeDate")).isAfter(to)));
            found.sort(Comparator.comparing((Map<String, String> t) -> date(t.get("dtTimeDate"))).reversed());
            return rows(map(found, t -> view(t, "intTimeId", t.get("id"), "strTitle", field("matters", t.get("intMatterId"), "matterTitle"),
                    "strCategory", field("categories", t.get("intCategoryId"), "strTaskCategory"))),
                    "intTimeId intMatterId intCategoryId strTitle dtTimeDate FromTime ToTime floatDuration strCategory strNote GPSLocation");
        });
        ops.put("AddUpdateTimeSheetEntry", p -> {
            Map<String, String> entry = map("UserId", v(p, "UserId"), "intMatterId", v(p, "MatterId"), "intCategoryId",
                    v(p, "intTaskCategoryId"), "dtTimeDate", v(p, "EntryDate"), "FromTime", v(p, "FromTime"), "ToTime", v(p, "ToTime"),
                    "floatDuration", v(p, "Duration"), "strNote", v(p, "Note"), "GPSLocation", v(p, "GPSLocation"));
            if (number(p.get("TimeId")) <= 0) {
                return insert("times", entry);
            }
            Map<String, String> old = find("times", p.get("TimeId"));
            if (old == null) {
                return escape("Time entry not found!");
            }
            old.putAll(entry);
            return old.get("id");
        });

        // contracts
        ops.put("GetYearDetails", p -> rows(map(table("years"), y -> view(y, "YearId", y.get("id"))), "intYear YearId"));
        ops.put("GetContractDashboard", p -> {
            Map<String, String> counts = new HashMap<>();
            for (String key : "NewRequest Pending Approved Active Expired Terminated ThisMonth Next3Month Next6Month".split(" ")) {
                counts.put(key, String.valueOf(contracts(p, key).size()));
            }
            return rows(List.of(counts), String.join(" ", counts.keySet()));
        });
        ops.put("GetContractDashboardData", p -> rows(map(contracts(p, v(p, "Status")), this::contractRow),
                "ContractId ContractNumber ContractTitle"));
        ops.put("GetContractPendingRequest", p -> rows(map(contracts(p, "Pending"), this::contractRow),
                "ContractId ContractNumber ContractTitle ReceivedOn Status"));
        ops.put("GetContractDetails", this::contractDetails);
        ops.put("GetPendingContractDetails", this::contractDetails);
        ops.put("GetApproverList", p -> approvers("C", p.get("ContractID"), p));
        ops.put("ApproveRequest", p -> approve("C", "contracts", p.get("ContractID"), p));
        ops.put("GetApproveHistory", p -> history("C", p.get("ContractID")));

        // legal queue
        ops.put("GetLegalQueueRequest", p -> rows(map(select("matters", m -> !m.get("Status").isEmpty()
                && m.get("Approver").equals(v(p, "UserID"))), m -> view(m, "MatterId", m.get("id"), "MatterTitle", m.get("matterTitle"))),
                "MatterId MatterNumber MatterTitle ReceivedOn Status"));
        ops.put("GetMatterApproverList", p -> approvers("M", p.get("MatterID"), p));
        ops.put("ApproveMatterRequest", p -> approve("M", "matters", p.get("MatterID"), p));
        ops.put("GetMatterApproveHistory", p -> history("M", p.get("MatterID")));

        // compliances and their tasks
        ops.put("GetComplianceDashboard", p -> taskCounts(table("tasks")));
        ops.put("GetComplianceTaskDashboard", p -> taskCounts(select("tasks", t -> responsible(t, p))));
        ops.put("GetComplianceDetailsList", p -> rows(map(select("tasks", t -> taskIs(t, v(p, "Status"))), this::taskRow), TASK_LIST_FIELDS));
        ops.put("GetComplianceTaskDetailsList", p -> rows(map(select("tasks", t -> responsible(t, p) && taskIs(t, v(p, "Status"))),
                this::taskRow), TASK_LIST_FIELDS));
        ops.put("GetComplianceDetails", p -> {
            Map<String, String> c = find("compliances", p.get("ComplianceID"));
            String more = c == null ? "" : c.get("Details").replaceAll("^\\{\\s*|\\s*}$", "");
            return c == null ? "" : escape("{\"Compliance Name\":\"" + c.get("ComplianceName") + "\",\"Company Name\":\""
                    + c.get("strCompanyName") + "\"" + (more.isEmpty() ? "" : "," + more) + "}");
        });
        ops.put("GetTaskDetails", p -> {
            Map<String, String> task = find("tasks", p.get("intTaskFrequencyID"));
            return task == null ? error("Task not found!") : rows(List.of(view(taskRow(task), "ResponsiblePersons",
                    Arrays.stream(task.get("ResponsibleIDs").split(",")).map(this::name).collect(Collectors.joining(",")),
                    "ResponsiblePersonsIDs", task.get("ResponsibleIDs"))), "intTaskFrequencyId ComplianceName TaskName DueDate"
                    + " CreationDate CompletedDate ResponsiblePersons ResponsiblePersonsIDs strStatus");
        });
        ops.put("UpdateComplianceTask", p -> {
            Map<String, String> task = find("tasks", p.get("intTaskFrequencyID"));
            if (task == null) {
                return escape("Task not found!");
            }
            String status = v(p, "Status"), done = v(p, "dtCompletedOn");
            task.putAll(map("Status", status, "DueDate", v(p, "dtDueDate"), "CompletedDate", done.equals("NA") ? "" : done,
                    "ResponsibleIDs", v(p, "ResponsibleUserIDs").replaceAll(",$", "")));
            insert("chistory", map("TaskId", task.get("id"), "strStatus", status.equals("A") ? "Assigned"
                    : status.equals("Y") ? "Completed" : "In Progress", "strRemark", v(p, "strRemark"),
                    "dtHistoryAddedDate", format(LocalDate.now()), "UserId", v(p, "UserID")));
            return task.get("id");
        });
        ops.put("GetComplianceTaskHistoryDetails", p -> {
            Map<String, String> task = find("tasks", p.get("intTaskFrequencyID"));
            return task == null ? error("Task not found!") : rows(map(select("chistory", h -> h.get("TaskId").equals(task.get("id"))),
                    h -> view(h, "intComplianceID", task.get("intComplianceID"), "intTaskID", task.get("intTaskID"), "intTaskFrequencyId",
                            task.get("id"), "intTaskFrequencyHistoryId", h.get("id"), "strChangesBy", "Changed By " + name(h.get("UserId")),
                            "strUserName", name(h.get("UserId")))), "intComplianceID intTaskID intTaskFrequencyId intTaskFrequencyHistoryId"
                    + " strStatus strRemark dtHistoryAddedDate strUserPhotopath strChangesBy strUserName");
        });
    }

    /** Runs one operation; an unknown one fails (the caller turns that into a SOAP fault). */
    String call(String op, Map<String, String> params) {
        Function<Map<String, String>, String> handler = ops.get(op);
        if (handler == null) {
            throw new IllegalArgumentException("Unknown operation " + op);
        }
        return handler.apply(params);
    }

    // ---- store

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    Map<String, String> find(String table, String id) {
        return first(table, r -> r.get("id").equals(String.valueOf(id)));
    }

    private Map<String, String> first(String table, Predicate<Map<String, String>> test) {
        return table(table).stream().filter(test).findFirst().orElse(null);
    }

    private List<Map<String, String>> select(String table, Predicate<Map<String, String>> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }

    /** Adds a row under the next free id and returns that id. */
    private String insert(String table, Map<String, String> row) {
        int id = table(table).stream().mapToInt(r -> number(r.get("id"))).max().orElse(0) + 1;
        Map<String, String> stored = new LinkedHashMap<>();
        stored.put("id", String.valueOf(id));
        stored.putAll(row);
        table(table).add(stored);
        return String.valueOf(id);
    }

    private String field(String table, String id, String field) {
        Map<String, String> row = find(table, id);
        return row == null ? "" : row.get(field);
    }

    private String name(String userId) {
        Map<String, String> user = find("users", userId);
        return user == null ? "" : user.get("FirstName") + " " + user.get("LastName");
    }

    // ---- matters and activities

    /** A matter, as opposed to a legal-queue request still waiting or declined. */
    private static boolean isMatter(Map<String, String> m) {
        return m.get("Status").isEmpty() || m.get("Status").equals("Approved");
    }

    private String matterText(Map<String, String> p, String field) {
        Map<String, String> matter = find("matters", p.get("MatterID"));
        return matter == null ? "" : escape(matter.get(field));
    }

    /** The date an activity is listed under: its next date when it has one, else its own date. */
    private LocalDate due(Map<String, String> a) {
        LocalDate next = date(a.get("NextStageDate"));
        return next != null ? next : date(a.get("StageDate"));
    }

    private static boolean overdue(Map<String, String> a) {
        LocalDate next = date(a.get("NextStageDate"));
        return next != null && next.isBefore(LocalDate.now());
    }

    private String stageName(String id) {
        return field("stages", id, "StageName");
    }

    private Map<String, String> activity(Map<String, String> a) {
        Map<String, String> matter = find("matters", a.get("MatterID"));
        List<Map<String, String>> docs = select("documents", d -> d.get("ActivityID").equals(a.get("id")));
        return view(a, "ActivityID", a.get("id"), "MatterName", matter.get("matterTitle"), "SuitNumber", matter.get("SuitNumber"),
                "MatterType", matter.get("MatterType"), "CourtName", matter.get("CourtName"), "StageName", stageName(a.get("StageID")),
                "NextStageName", stageName(a.get("NextStageID")), "DocCount", String.valueOf(docs.size()),
                "DocList", docs.stream().map(d -> d.get("id") + "#" + d.get("DocName")).collect(Collectors.joining(",")));
    }

    private static Map<String, String> activityFields(Map<String, String> p, Map<String, String> into) {
        into.putAll(map("StageDate", v(p, "ActDate"), "StageID", v(p, "StageId"), "ActDescription", v(p, "ActDescription"),
                "OppDescription", v(p, "OppDescription"), "NextStageDate", v(p, "NextDate"), "NextStageID",
                v(p, "NextDate").isEmpty() ? "" : v(p, "NextStageId"), "NextActDescription", v(p, "NextActDescription")));
        return into;
    }

    // ---- contracts and legal-queue requests

    /** The year's contracts under a dashboard key; "Pending" are the requests waiting for this user. */
    private List<Map<String, String>> contracts(Map<String, String> p, String key) {
        String year = v(p, "YearId");
        LocalDate today = LocalDate.now();
        return select("contracts", c -> {
            String status = c.get("Status");
            LocalDate expiry = date(c.get("ExpiryDate"));
            boolean active = status.equals("Active") && (expiry == null || !expiry.isBefore(today));
            boolean inYear = year.isEmpty() || year.equals("0") || c.get("YearId").equals(year);
            switch (key) {
                case "Pending": return inYear && status.equals(key) && c.get("Approver").equals(v(p, "UserID"));
                case "Active": return inYear && active;
                case "Expired": return inYear && status.equals("Active") && !active;
                case "ThisMonth": return inYear && active && expiry != null && YearMonth.from(expiry).equals(YearMonth.from(today));
                case "Next3Month": return inYear && active && expiry != null && !expiry.isAfter(today.plusMonths(3));
                case "Next6Month": return inYear && active && expiry != null && !expiry.isAfter(today.plusMonths(6));
                default: return inYear && status.equals(key);
            }
        });
    }

    private Map<String, String> contractRow(Map<String, String> c) {
        return view(c, "ContractId", c.get("id"));
    }

    private String contractDetails(Map<String, String> p) {
        Map<String, String> c = find("contracts", p.get("ContractID"));
        return c == null ? error("Contract not found!") : rows(List.of(view(c, "ContractID", c.get("id"), "Title", c.get("ContractTitle"),
                "RequestDate", c.get("ReceivedOn"), "ResponsibleUser", name(c.get("ResponsibleUser")), "CreatedBy", name(c.get("CreatedBy")))),
                CONTRACT_FIELDS);
    }

    /**
     * The users who may approve the contract ("C") or matter request ("M") next: its approvers, in
     * the order of their rows, that come after the caller; the last approver has none to forward to.
     */
    private String approvers(String kind, String refId, Map<String, String> p) {
        List<Map<String, String>> chain = select("approvers", a -> a.get("Kind").equals(kind) && a.get("RefId").equals(refId));
        int caller = 0;
        for (int i = 0; i < chain.size(); i++) {
            if (chain.get(i).get("UserID").equals(v(p, "UserID"))) {
                caller = i + 1;
            }
        }
        return rows(map(chain.subList(caller, chain.size()), a -> map("UserID", a.get("UserID"), "Name", name(a.get("UserID")))), "UserID Name");
    }

    /**
     * ApproveFlag 1 with a next approver forwards the request to that user, 1 without one approves
     * it, 2 declines it; each adds a history entry. Returns the request's id.
     */
    private String approve(String kind, String table, String id, Map<String, String> p) {
        Map<String, String> request = find(table, id);
        if (request == null) {
            return escape(kind.equals("C") ? "Contract not found!" : "Matter not found!");
        }
        String next = v(p, "intNextLevelApproverID"), action;
        int flag = number(p.get("ApproveFlag"));
        if (flag == 1 && find("users", next) != null) {
            request.putAll(map("Status", "Pending", "Approver", next));
            action = "Forwarded to " + name(next);
        } else {
            request.put("Status", flag == 1 ? "Approved" : "Declined");
            action = request.get("Status");
        }
        insert("history", map("Kind", kind, "RefId", request.get("id"), "Action", action, "UserId", v(p, "UserID"),
                "Date", format(LocalDate.now()), "Remark", v(p, "Remark")));
        return request.get("id");
    }

    private String history(String kind, String refId) {
        return rows(map(select("history", h -> h.get("Kind").equals(kind) && h.get("RefId").equals(refId)),
                h -> map("RequestHistoryId", h.get("id"), "Action", h.get("Action") + " By " + name(h.get("UserId")) + "##" + h.get("Date"),
                        "Remark", h.get("Remark"))), "RequestHistoryId Action Remark");
    }

    // ---- compliance tasks

    private static boolean responsible(Map<String, String> task, Map<String, String> p) {
        return Arrays.asList(task.get("ResponsibleIDs").split(",")).contains(v(p, "UserID"));
    }

    /** Task status codes: A assigned, I or R in progress, Y completed. Keys are the dashboard's, with or without "In" after "Due". */
    private static boolean taskIs(Map<String, String> t, String key) {
        String status = t.get("Status");
        LocalDate due = date(t.get("DueDate")), today = LocalDate.now();
        boolean open = !status.equals("Y") && due != null;
        switch (key.replace("DueIn", "Due")) {
            case "Total": return true;
            case "Completed": return status.equals("Y");
            case "Assign": return status.equals("A");
            case "InProgress": return status.equals("I") || status.equals("R");
            case "Overdue": return open && due.isBefore(today);
            case "DueThisMonth": return open && !due.isBefore(today) && YearMonth.from(due).equals(YearMonth.from(today));
            case "DueNext3Month": return open && !due.isBefore(today) && !due.isAfter(today.plusMonths(3));
            case "DueNext6Month": return open && !due.isBefore(today) && !due.isAfter(today.plusMonths(6));
            default: return false;
        }
    }

    private String taskCounts(List<Map<String, String>> tasks) {
        Map<String, String> counts = new HashMap<>();
        for (String key : TASK_COUNTS.split(" ")) {
            counts.put(key, String.valueOf(tasks.stream().filter(t -> taskIs(t, key)).count()));
        }
        return rows(List.of(counts), TASK_COUNTS);
    }

    private Map<String, String> taskRow(Map<String, String> t) {
        Map<String, String> c = find("compliances", t.get("intComplianceID"));
        return view(t, "intTaskFrequencyId", t.get("id"), "ComplianceName", c.get("ComplianceName"), "intCompanyID", c.get("intCompanyID"),
                "strCompanyName", c.get("strCompanyName"), "dtFrequencyDueDate", t.get("DueDate"), "strStatus", t.get("Status"));
    }

    // ---- values and XML

    static String format(LocalDate date) {
        return DATE.format(date);
    }

    /** A "dd MMM yyyy" date, or null for an empty or malformed one. */
    static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), DATE);
        } catch (Exception e) {
            return null;
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static <T> List<Map<String, String>> map(List<T> items, Function<T, Map<String, String>> view) {
        return items.stream().map(view).collect(Collectors.toList());
    }

    /** A copy of a stored row with some reply fields added. */
    private static Map<String, String> view(Map<String, String> row, String... pairs) {
        Map<String, String> view = new HashMap<>(row);
        view.putAll(map(pairs));
        return view;
    }

    /** Data rows: an empty ErrorMsg, then each field, an empty one as an empty element. */
    private static String rows(List<Map<String, String>> rows, String fields) {
        StringBuilder xml = new StringBuilder();
        for (Map<String, String> row : rows) {
            xml.append("<Row><ErrorMsg/>");
            for (String field : fields.split(" ")) {
                String value = row.get(field);
                xml.append(value == null || value.isEmpty() ? "<" + field + "/>" : "<" + field + ">" + escape(value) + "</" + field + ">");
            }
            xml.append("</Row>");
        }
        return xml.toString();
    }

    private static String error(String message) {
        return "<Row><ErrorMsg>" + escape(message) + "</ErrorMsg></Row>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

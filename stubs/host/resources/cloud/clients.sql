-- Registered clients of the cloud service stand-in (cloud.CloudService): each row is one project
-- a connect code (clientid) brings in. Addresses are loopback or example.com only.
CREATE TABLE registered_projects(
  clientid VARCHAR(20) NOT NULL,
  web_url VARCHAR(200),
  scripts_uri VARCHAR(200),
  projectname VARCHAR(60),
  project_cap VARCHAR(100),
  expirydate DATE,
  dbtype VARCHAR(20),
  notify_uri VARCHAR(200)
);

INSERT INTO registered_projects VALUES
  ('DEMO01', 'http://127.0.0.1:8080/axpertweb', 'http://127.0.0.1:8080/axpertscripts', 'salesdemo', 'Sales Demo',
   DATE '2030-12-31', 'oracle', 'http://127.0.0.1:8080/axpertscripts/notify'),
  ('DEMO01', 'http://127.0.0.1:8080/hrweb', 'http://127.0.0.1:8080/hrscripts', 'hrdemo', '',
   DATE '2030-12-31', 'postgres', 'http://127.0.0.1:8080/hrscripts/notify'),
  ('DEMO02', 'https://www.example.com/axpertweb', 'https://www.example.com/axpertscripts', 'fieldforce', 'Field Force',
   DATE '2029-06-30', 'mssql', NULL);

/* Placeholder: MeetUp client script (teamsettingscontroller.js); it runs in the host's web client framework, which is not part of this project. */
